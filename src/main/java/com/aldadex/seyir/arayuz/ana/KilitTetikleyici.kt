/*
 * A no-argument callback that passes a new KilitDegistirici for its content to onKilit on each
 * invoke.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.ProfilAyarlari

internal class KilitTetikleyici(
    private val onKilit: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    private val icerik: Icerik
) : () -> Unit {

    override fun invoke() {
        onKilit(KilitDegistirici(icerik))
    }
}
