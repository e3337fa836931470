package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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

/** Bileşime bağlı bir [NumaraGirisi]; numara hep en son verilen [onSec]'e gider. */
@Composable
fun rememberNumaraGirisi(onSec: (Int) -> Unit): NumaraGirisi {
    val kapsam = rememberCoroutineScope()
    val guncel by rememberUpdatedState(onSec)
    return remember(kapsam) { NumaraGirisi(kapsam) { guncel(it) } }
}

/** Yazılmakta olan kanal numarası; metin boşken hiçbir şey çizilmez. */
@Composable
fun NumaraKutusu(metin: String, modifier: Modifier) {
    if (metin.isEmpty()) return
    Text(
        metin, color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold,
        modifier = modifier.padding(24.dp)
            .background(Color(0xCC000000), RoundedCornerShape(10.dp))
            .padding(horizontal = 18.dp, vertical = 8.dp),
    )
}

private val RAKAMLAR = listOf(
    Key.Zero, Key.One, Key.Two, Key.Three, Key.Four,
    Key.Five, Key.Six, Key.Seven, Key.Eight, Key.Nine,
)
private val SAYI_TUSLARI = listOf(
    Key.NumPad0, Key.NumPad1, Key.NumPad2, Key.NumPad3, Key.NumPad4,
    Key.NumPad5, Key.NumPad6, Key.NumPad7, Key.NumPad8, Key.NumPad9,
)

/** Rakam ya da sayı takımı tuşunun karakteri; yalnız tuşa basışta, başka olaylarda null. */
fun rakam(olay: KeyEvent): Char? {
    // Key-up is ignored, so one press counts once even where the caller checks no event type.
    if (olay.type != KeyEventType.KeyDown) return null
    val i = RAKAMLAR.indexOf(olay.key).takeIf { it >= 0 } ?: SAYI_TUSLARI.indexOf(olay.key)
    return if (i >= 0) '0' + i else null
}

/** 1'den başlayan kanal numarasının listedeki sırası; listede yoksa null. */
fun kanalSirasi(n: Int, adet: Int): Int? = if (n in 1..adet) n - 1 else null
