package com.aldadex.seyir.arayuz

import com.aldadex.seyir.veri.YeniSurum

/** Güncelleme akışı için sürüm bilgisi ile indirme/kurulum işlerini sağlar. */
interface Guncelleyici {
    val mevcutKod: Int
    val surumDosyasi: String
    val kurulumMesaji: String
    /**
     * ilerleme may report any Float. GuncellemeYoneticisi clamps it to 0..1.
     */
    suspend fun indirVeKur(surum: YeniSurum, ilerleme: (Float) -> Unit): KurulumSonucu
}
