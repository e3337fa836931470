/*
 * Effect result whose disposal calls the model's izlemeBitti when the watching screen leaves
 * composition.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.DisposableEffectResult
import com.aldadex.seyir.UygulamaModeli

/**
 * İzlemeden çıkınca modele izlemenin bittiğini bildirir.
 */
internal class IzlemeBittiBildirici(private val model: UygulamaModeli) : DisposableEffectResult {
    override fun dispose() = model.izlemeBitti()
}
