/*
 * A no-argument callback that passes a new GizlemeDegistirici for its content to onAyar on each
 * invoke.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.ProfilAyarlari

internal class GizlemeTetikleyici(
    private val onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    private val icerik: Icerik
) : () -> Unit {
    override fun invoke() {
        onAyar(GizlemeDegistirici(icerik))
    }
}
