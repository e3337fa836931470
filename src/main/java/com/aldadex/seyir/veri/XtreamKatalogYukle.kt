package com.aldadex.seyir.veri

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Önce canlı kategorileri ve içerikleri seçilen bicimle yükleyip araSonuc'a iletir.
 * Ardından film ve dizi kısımlarını ekleyerek tüm kataloğu döndürür.
 * Kategori kimliklerinin önüne canlı için "c", film için "f", dizi için "d" eklenir.
 */
internal suspend fun KatalogKaynagi.xtreamYukle(
    adres: XtreamAdresleri,
    bicim: CanliBicim,
    araSonuc: suspend (Katalog) -> Unit,
): Katalog = coroutineScope {
    // The same prefix on both sides keeps items matched to categories and stops equal ids from
    // different sections colliding.
    val canliKatalog = (
        async { canliKategorileriYukle(adres) } to async { canliIcerikleriYukle(adres, bicim) }
        ).let { (kat, ic) ->
            Katalog(
                kat.await().map { it.copy(id = "c" + it.id) },
                ic.await().map { it.copy(kategoriId = "c" + it.kategoriId) },
            )
        }
    // Called before any film or series request starts, so a slow callback delays them.
    araSonuc(canliKatalog)
    // All four requests run concurrently. The array order (film categories, series categories,
    // film items, series items) is relied on by the indexes below.
    val kisimlar = (
        async { istegeBagli { XtreamAyristirici.kategoriler(indir(adres.api("get_vod_categories"))) } } to
            async { diziKategorileriYukle(adres) }
        ).let { (fk, dk) ->
            (
                async { filmIcerikleriYukle(adres) } to async { diziIcerikleriYukle(adres) }
                ).let { (fi, di) ->
                    arrayOf(
                        fk.await().map { it.copy(id = "f" + it.id) },
                        dk.await().map { it.copy(id = "d" + it.id) },
                        fi.await().map { it.copy(kategoriId = "f" + it.kategoriId) },
                        di.await().map { it.copy(kategoriId = "d" + it.kategoriId) },
                    )
                }
        }
    Katalog(
        kategoriler = canliKatalog.kategoriler + kisimlar[0] + kisimlar[1],
        icerikler = canliKatalog.icerikler + kisimlar[2] + kisimlar[3],
    )
}
