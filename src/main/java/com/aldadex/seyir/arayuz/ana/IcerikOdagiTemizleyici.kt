/*
 * Serves as a DisposableEffect cleanup: when the effect leaves composition, it sets gec on the
 * captured IcerikOdagi to null.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.runtime.DisposableEffectResult

/**
 * Atıldığında içerik odağının `gec` alanını boşaltır.
 */
private class IcerikOdagiTemizleyici(private val icerikOdagi: IcerikOdagi) :
    DisposableEffectResult {
    override fun dispose() {
        icerikOdagi.gec = null
    }
}
