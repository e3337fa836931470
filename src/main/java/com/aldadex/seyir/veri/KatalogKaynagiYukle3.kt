package com.aldadex.seyir.veri

import com.aldadex.seyir.Gunluk
import kotlin.time.TimeSource

/** Listeyi kaynağından yükler ve süresini günlüğe yazar. */
private suspend fun KatalogKaynagi.yukle3(hesap: Hesap, araSonuc: suspend (Katalog) -> Unit): Katalog {
    // Monotonic mark, so wall-clock changes cannot skew the logged duration.
    val baslangic = TimeSource.Monotonic.markNow()
    val katalog = when (hesap.tur) {
        HesapTuru.M3U -> {
            val adres = hesap.m3uAdresi.trim()
            M3uAyristirici.ayristir(indir(adres))
        }
        HesapTuru.XTREAM -> {
            val adresleri = adresler(hesap)
            // Only Xtream loading passes intermediate catalogs to araSonuc.
            xtreamYukle(adresleri, hesap.canliBicim, araSonuc)
        }
    }
    Gunluk.bilgi("KatalogKaynagi", "Liste hazır: ${katalog.icerikler.size} içerik, ${baslangic.elapsedNow().inWholeMilliseconds} ms")
    return katalog
}
