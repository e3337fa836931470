/*
 * Wraps KategoriDuzeni.icerikAsagi as a (ProfilAyarlari) -> ProfilAyarlari value, so callers that
 * take a settings update can receive it.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.KategoriDuzeni
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.favoriAnahtari

internal class AsagiDegistirici(
    private val kategoriId: String,
    private val sira: List<String>,
    private val icerik: Icerik
) : (ProfilAyarlari) -> ProfilAyarlari {
    /**
     * favoriAnahtari() is computed each time the updater runs, not when it is built.
     */
    override fun invoke(ayarlar: ProfilAyarlari): ProfilAyarlari = KategoriDuzeni.icerikAsagi(ayarlar, kategoriId, sira, icerik.favoriAnahtari())
}
