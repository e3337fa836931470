/*
 * Effect result that resets the schedule panel by passing null to yayinAkisiPaneliAc when the
 * effect is disposed.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.DisposableEffectResult
import com.aldadex.seyir.UygulamaModeli

/**
 * Oynatıcıdan çıkılırken yayın akışı panelini kapatır.
 */
internal class YayinAkisiPaneliSifirlayici(private val model: UygulamaModeli) : DisposableEffectResult {
    override fun dispose() = model.yayinAkisiPaneliAc(null)
}
