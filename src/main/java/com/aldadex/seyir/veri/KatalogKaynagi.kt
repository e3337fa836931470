package com.aldadex.seyir.veri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.invoke
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Xtream yüklemesinin sonucu: canlı yayınlar, filmler, diziler ve kategorileri.
 */
data class XtreamKatalogu(
    val canli: List<Icerik>,
    val canliKategoriler: List<Kategori>,
    val filmler: List<Icerik>,
    val diziler: List<Icerik>,
    val diziKategoriler: List<Kategori>,
)

/**
 * Katalog kaynağı: Xtream adreslerinden listeleri indirir, ayrıştırma için [io] bağlamına geçer.
 */
class KatalogKaynagi(
    private val istemci: OkHttpClient = Istemciler.ham(),
) {
    private val io = Dispatchers.IO

    /**
     * The download runs on io so the caller's dispatcher is not held while it waits.
     */
    private suspend fun indir(url: String): String = withContext(io) {
        istemci.dizgeGet(url)
    }

    /**
     * This only switches to io. It catches nothing, so a failure inside still propagates.
     */
    private suspend fun <T> istegeBagli(istek: suspend () -> T): T =
        io { istek() }

    suspend fun diziDetayi(adres: XtreamAdresleri, diziKimligi: String): DiziDetayi {
        val metin = indir(adres.api("get_series_info", "series_id" to diziKimligi))
        return withContext(io) {
            XtreamAyristirici.diziDetayi(metin, adres)
        }
    }

    // Listeler paralel indirilir; film ve dizi listeleri istegeBagli ile sarılır.
    suspend fun xtreamYukle(adres: XtreamAdresleri, bicim: CanliBicim): XtreamKatalogu = coroutineScope {
        // The live lists are not wrapped, so their parsing runs on the caller's dispatcher. Only
        // the download moves to io.
        val canli = async {
            XtreamAyristirici.canlilar(indir(adres.api("get_live_streams")), adres, bicim)
        }
        val canliKat = async {
            XtreamAyristirici.kategoriler(indir(adres.api("get_live_categories")))
        }
        val film = async {
            istegeBagli {
                XtreamAyristirici.filmler(indir(adres.api("get_vod_streams")), adres)
            }
        }
        val dizi = async {
            istegeBagli {
                XtreamAyristirici.diziler(indir(adres.api("get_series")))
            }
        }
        val diziKat = async {
            istegeBagli {
                XtreamAyristirici.kategoriler(indir(adres.api("get_series_categories")))
            }
        }
        // If any of the five downloads or parses fails, coroutineScope cancels the others and
        // xtreamYukle throws. No partial catalogue is returned.
        XtreamKatalogu(canli.await(), canliKat.await(), film.await(), dizi.await(), diziKat.await())
    }
}
