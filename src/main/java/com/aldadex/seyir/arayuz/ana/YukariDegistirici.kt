/*
 * Wraps KategoriDuzeni.icerikYukari as a (ProfilAyarlari) -> ProfilAyarlari value, taking the same
 * category id, sira list and favoriAnahtari key as AsagiDegistirici.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.KategoriDuzeni
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.favoriAnahtari

internal class YukariDegistirici(private val kategoriId: String, private val sira: List<String>, private val icerik: Icerik) :
    (ProfilAyarlari) -> ProfilAyarlari {
        override fun invoke(ayarlar: ProfilAyarlari): ProfilAyarlari = KategoriDuzeni.icerikYukari(ayarlar, kategoriId, sira, icerik.favoriAnahtari())
    }
