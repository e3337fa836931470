/*
 * A no-argument callback: each invoke builds a fresh YukariDegistirici from the stored id, sira
 * list and content, then hands it to onAyar.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.ProfilAyarlari

internal class YukariTetikleyici(
    private val onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    private val kategoriId: String,
    private val sira: List<String>,
    private val icerik: Icerik
) : () -> Unit {
    override fun invoke() {
        onAyar(YukariDegistirici(kategoriId, sira, icerik))
    }
}
