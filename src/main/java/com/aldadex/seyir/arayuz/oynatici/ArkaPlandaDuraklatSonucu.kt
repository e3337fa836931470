/*
 * Compose effect result that detaches a lifecycle observer when the effect leaves composition, so
 * the observer stops receiving lifecycle events.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Arka planda duraklatma etkisi bitince lifecycle gözlemcisini kaldırır. */
internal class ArkaPlandaDuraklatSonucu(
    private val yasam: Lifecycle,
    private val gozlemci: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Removes the same observer instance that was passed in.
     */
    override fun dispose() = yasam.removeObserver(gozlemci)
}
