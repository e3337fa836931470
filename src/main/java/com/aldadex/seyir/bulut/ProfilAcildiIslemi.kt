package com.aldadex.seyir.bulut

import com.aldadex.seyir.veri.HesapDeposu

/**
 * Sunucudaki senkron kayitlarini okur. Yerelde bekleyen degisikligi olan anahtarlar
 * gonderilir; digerlerinde sunucudaki surum yereldekinden yeniyse veri depoya uygulanir
 * ve defterdeki surum guncellenir.
 */
suspend fun BulutSenkronu.profilAcildiIslemi(token: String, hesapId: String) {
    val sunucu = api.senkronOku(token, hesapId)
    for (anahtar in HesapDeposu.SENKRON_ANAHTARLARI) {
        val defterAnahtari = "$hesapId:$anahtar"
        val kayit = sunucu[anahtar]
        // Dirty keys push their local data instead of taking the server copy.
        if (defterAnahtari in defter.kirli) {
            // Yerelde bekleyen degisiklik sunucuya gonderilir.
            gonder(hesapId, anahtar)
        } else if (kayit != null) {
            val sunucuSurum = kayit.surum
            // A missing local version counts as 0, so any positive server version is applied.
            val yerelSurum = defter.surumler[defterAnahtari] ?: 0L
            if (sunucuSurum > yerelSurum) {
                depo.senkronVerisiUygula(hesapId, anahtar, kayit.veri)
                // Recording the version stops the same server data from being applied again.
                defterGuncelle(defter.copy(surumler = defter.surumler + (defterAnahtari to kayit.surum)))
            }
        }
    }
}
