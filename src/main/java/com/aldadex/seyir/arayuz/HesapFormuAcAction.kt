/*
 * Callable object that, when invoked, opens the account form for its fixed hesap through the
 * model.
 */
package com.aldadex.seyir.arayuz

import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.veri.Hesap

internal class HesapFormuAcAction(
    private val model: UygulamaModeli,
    private val hesap: Hesap,
) : (() -> Unit) {
    override fun invoke() {
        model.hesapFormuAc(hesap)
    }
}
