/*
 * A no-argument callback that, on each invoke, passes a new BasaAlDegistirici for its category id
 * and content to onAyar.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.ProfilAyarlari

internal class BasaAlTetikleyici(
    private val onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    private val kategoriId: String,
    private val icerik: Icerik
) : () -> Unit {
    override fun invoke() {
        onAyar(BasaAlDegistirici(kategoriId, icerik))
    }
}
