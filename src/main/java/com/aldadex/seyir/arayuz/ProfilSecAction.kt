/*
 * Callable object that, when invoked, passes its fixed hesap to the model's profilSec.
 */
package com.aldadex.seyir.arayuz

import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.veri.Hesap

internal class ProfilSecAction(
    private val model: UygulamaModeli,
    private val hesap: Hesap,
) : (() -> Unit) {
    override fun invoke() {
        model.profilSec(hesap)
    }
}
