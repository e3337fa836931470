/*
 * Wraps EbeveynKilidi.icerikKilitDegistir, not a KategoriDuzeni call, as a (ProfilAyarlari) ->
 * ProfilAyarlari value keyed only by the content's favoriAnahtari.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.EbeveynKilidi
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.favoriAnahtari

internal class KilitDegistirici(private val icerik: Icerik) :
    (ProfilAyarlari) -> ProfilAyarlari {
        override fun invoke(ayarlar: ProfilAyarlari): ProfilAyarlari = EbeveynKilidi.icerikKilitDegistir(ayarlar, icerik.favoriAnahtari())
    }
