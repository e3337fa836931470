/*
 * Disposal hook that reports the last item's position and duration once, when the effect leaves
 * composition.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import com.aldadex.seyir.veri.Icerik

/**
 * Oynatıcıdan çıkarken, süre biliniyorsa son içeriğin ilerlemesini bildirir.
 */
internal class IlerlemeBildirici(
    private val onIlerleme: (Icerik, Long, Long, Boolean, Boolean) -> Unit,
    private val siradakiler: Set<String>,
    private val sure: MutableLongState,
    private val sonIcerik: State<Icerik>,
    private val konum: MutableLongState,
) : DisposableEffectResult {
    override fun dispose() {
        // Skips reporting when the duration is zero or negative.
        if (sure.longValue > 0L) {
            // The fourth argument is true only if the item's id is in siradakiler, and the last
            // argument is always true here.
            onIlerleme(sonIcerik.value, konum.longValue, sure.longValue, sonIcerik.value.id in siradakiler, true)
        }
    }
}
