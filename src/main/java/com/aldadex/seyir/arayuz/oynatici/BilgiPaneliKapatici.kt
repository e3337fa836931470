package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.DisposableEffectResult
import com.aldadex.seyir.UygulamaModeli

/**
 * Oynatıcı kapanırken içerik bilgi panelini de kapatır.
 */
internal class BilgiPaneliKapatici(private val model: UygulamaModeli) : DisposableEffectResult {
    /**
     * This closes the info panel on every disposal of the effect.
     */
    override fun dispose() = model.bilgiPaneliAc(false)
}
