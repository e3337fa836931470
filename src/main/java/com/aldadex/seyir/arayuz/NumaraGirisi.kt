package com.aldadex.seyir.arayuz

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Art arda basılan rakamlardan bir numara toplar. Numara en çok 4 hane
 * tutar; bekleme dolunca sayıya çevrilip onSec'e verilir ve metin sıfırlanır.
 */
@Stable
class NumaraGirisi(private val kapsam: CoroutineScope, private val onSec: (Int) -> Unit) {

    var metin by mutableStateOf("")
        private set

    private var bekleme: Job? = null

    fun bas(rakam: Char) {
        // A press after four digits starts a new number, so "1234" then "5" leaves "5".
        if (metin.length >= AZAMI_HANE) metin = ""
        metin += rakam
        // Each press restarts the wait, so only one number is sent per pause.
        bekleme?.cancel()
        bekleme = kapsam.launch {
            // Hane sınırına varıldıysa daha fazla rakam beklemeye gerek yok,
            // kısa süre sonra kendiliğinden gitsin.
            delay(if (metin.length >= AZAMI_HANE) TAM_BEKLEME_MS else BEKLEME_MS)
            // A non-digit character makes the text unparsable; it is cleared without calling
            // onSec.
            val sayı = metin.toIntOrNull()
            metin = ""
            if (sayı != null) onSec(sayı)
        }
    }

    private companion object {
        const val AZAMI_HANE = 4
        const val BEKLEME_MS = 1500L
        const val TAM_BEKLEME_MS = 250L
    }
}
