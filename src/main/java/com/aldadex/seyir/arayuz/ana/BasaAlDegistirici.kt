/*
 * Wraps KategoriDuzeni.icerikBasaAl as a (ProfilAyarlari) -> ProfilAyarlari value; unlike
 * AsagiDegistirici and YukariDegistirici, it takes no sira list, only the category id and
 * favoriAnahtari key.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.KategoriDuzeni
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.favoriAnahtari

internal class BasaAlDegistirici(
    private val kategoriId: String,
    private val icerik: Icerik
) : (ProfilAyarlari) -> ProfilAyarlari {
    override fun invoke(ayarlar: ProfilAyarlari): ProfilAyarlari = KategoriDuzeni.icerikBasaAl(ayarlar, kategoriId, icerik.favoriAnahtari())
}
