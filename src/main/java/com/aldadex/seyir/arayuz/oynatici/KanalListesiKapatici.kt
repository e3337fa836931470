/*
 * Effect result that closes the channel list through the model when the effect is disposed.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.DisposableEffectResult
import com.aldadex.seyir.UygulamaModeli

/**
 * Oynatıcı kapanırken kanal listesini de kapatır.
 */
internal class KanalListesiKapatici(private val model: UygulamaModeli) : DisposableEffectResult {
    override fun dispose() = model.kanalListesiAc(false)
}
