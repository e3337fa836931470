/*
 * Wraps KategoriDuzeni.icerikGizlemeDegistir as a (ProfilAyarlari) -> ProfilAyarlari value; it
 * passes only the content's favoriAnahtari key, with no category id.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.KategoriDuzeni
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.favoriAnahtari

internal class GizlemeDegistirici(private val icerik: Icerik) :
    (ProfilAyarlari) -> ProfilAyarlari {
        override fun invoke(ayarlar: ProfilAyarlari): ProfilAyarlari = KategoriDuzeni.icerikGizlemeDegistir(ayarlar, icerik.favoriAnahtari())
    }
