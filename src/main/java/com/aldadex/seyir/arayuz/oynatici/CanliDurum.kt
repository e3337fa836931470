package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Canlı oynatıcının Compose tarafına açılan durumu: mesaj, hata bayrağı
 * ve yeniden deneme.
 */
@Stable
class CanliDurum internal constructor(private val tekrar: () -> Unit) {
    /**
     * Compose state, so composables reading these recompose whenever the player side sets them.
     */
    var mesaj: String? by mutableStateOf<String?>(null)
        internal set
    var hataVar: Boolean by mutableStateOf(false)
        internal set

    fun tekrarDene() = tekrar()
}
