package com.aldadex.seyir.veri

import com.aldadex.seyir.Gunluk
import com.aldadex.seyir.metinIndir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * İçerik kataloğunun tek yüklenme noktasıdır. İki hesap türünü de (Xtream, M3U) aynı
 * [Katalog] modeline dönüştürür.
 */
class KatalogKaynagi {

    private val esZamanlilik = Semaphore(AZAMI_ES_ZAMANLI)

    /**
     * Hesabın yüklenebildiğini doğrular: Xtream için giriş yanıtı, M3U için içerik
     * listesinin boş olmaması. Geçersizse açıklama taşıyan başarısız sonuç döner.
     */
    suspend fun dogrula(hesap: Hesap): Result<Unit> = runCatching {
        // runCatching turns any exception, including download errors, into a failed Result.
        when (hesap.tur) {
            HesapTuru.XTREAM -> {
                val sonuc = XtreamAyristirici.giris(indir(adresler(hesap).giris()))
                if (!sonuc.basarili) throw KatalogHatasi(sonuc.mesaj)
            }
            HesapTuru.M3U -> {
                val katalog = M3uAyristirici.ayristir(indir(hesap.m3uAdresi.trim()))
                if (katalog.icerikler.isEmpty()) {
                    throw KatalogHatasi("Adres geçerli bir M3U listesi döndürmedi.")
                }
            }
        }
    }

    /** Hesabın kataloğunu yükler; hata, başarısız sonuç olarak döner. */
    suspend fun katalogGetir(hesap: Hesap, araSonuc: suspend (Katalog) -> Unit = {}): Result<Katalog> =
        runCatching { yukle(hesap, araSonuc) }

    /**
     * Hesabın kataloğunu [Dispatchers.Default] üzerinde yükler.
     */
    suspend fun yukle(hesap: Hesap, araSonuc: suspend (Katalog) -> Unit = {}): Katalog =
        withContext(Dispatchers.Default) {
            Gunluk.bilgi(ETIKET, "Katalog yükleniyor")
            val katalog = when (hesap.tur) {
                HesapTuru.XTREAM -> xtreamYukle(adresler(hesap), hesap.canliBicim, araSonuc)
                // Unlike the Xtream film and series lists, an M3U download failure is not caught
                // here and fails the whole load.
                HesapTuru.M3U -> M3uAyristirici.ayristir(indir(hesap.m3uAdresi.trim()))
            }
            Gunluk.bilgi(ETIKET, "Katalog: ${katalog.ozet()}")
            katalog
        }

    /**
     * Önce canlı kategorileri ve içerikleri seçilen bicimle yükleyip araSonuc'a iletir.
     * Ardından film ve dizi kısımlarını ekleyerek tüm kataloğu döndürür.
     * Kategori kimliklerinin önüne canlı için "c", film için "f", dizi için "d" eklenir.
     */
    private suspend fun xtreamYukle(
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
        // All four requests run concurrently; the film and series parts come back as one catalog.
        val kisimlar = (
            async { istegeBagli { XtreamAyristirici.kategoriler(indir(adres.api("get_vod_categories"))) } } to
                async { diziKategorileriYukle(adres) }
            ).let { (fk, dk) ->
                (
                    async { filmIcerikleriYukle(adres) } to async { diziIcerikleriYukle(adres) }
                    ).let { (fi, di) ->
                        Katalog(
                            fk.await().map { it.copy(id = "f" + it.id) } +
                                dk.await().map { it.copy(id = "d" + it.id) },
                            fi.await().map { it.copy(kategoriId = "f" + it.kategoriId) } +
                                di.await().map { it.copy(kategoriId = "d" + it.kategoriId) },
                        )
                    }
            }
        Katalog(
            kategoriler = canliKatalog.kategoriler + kisimlar.kategoriler,
            icerikler = canliKatalog.icerikler + kisimlar.icerikler,
        )
    }

    // Film ve dizi listeleri istegeBagli ile sarılır; canlı listeler sarılmaz, onların hatası
    // tüm yüklemeyi düşürür.
    private suspend fun canliKategorileriYukle(adres: XtreamAdresleri): List<Kategori> =
        XtreamAyristirici.kategoriler(indir(adres.api("get_live_categories")))

    private suspend fun canliIcerikleriYukle(adres: XtreamAdresleri, bicim: CanliBicim): List<Icerik> =
        XtreamAyristirici.canlilar(indir(adres.api("get_live_streams")), adres, bicim)

    private suspend fun filmIcerikleriYukle(adres: XtreamAdresleri): List<Icerik> =
        istegeBagli {
            XtreamAyristirici.filmler(indir(adres.api("get_vod_streams")), adres)
        }

    private suspend fun diziIcerikleriYukle(adres: XtreamAdresleri): List<Icerik> =
        istegeBagli {
            XtreamAyristirici.diziler(indir(adres.api("get_series")))
        }

    private suspend fun diziKategorileriYukle(adres: XtreamAdresleri): List<Kategori> =
        istegeBagli {
            XtreamAyristirici.kategoriler(indir(adres.api("get_series_categories")))
        }

    /**
     * İçeriğin künyesini döndürür. Xtream dışı hesaplarda ve canlı yayınlarda boş künye döner.
     */
    suspend fun kunye(hesap: Hesap, icerik: Icerik): Kunye =
        if (hesap.tur != HesapTuru.XTREAM) {
            Kunye()
        } else {
            val adres = adresler(hesap)
            when (icerik.tur) {
                IcerikTuru.FILM -> XtreamAyristirici.filmKunyesi(indir(adres.filmBilgisi(icerik.id)))
                // Dizi yanıtı işçide ayrıştırılır.
                IcerikTuru.DIZI -> withContext(Dispatchers.Default) {
                    XtreamAyristirici
                        .diziDetayi(indir(adres.diziBilgisi(icerik.id)), adres).kunye
                }
                IcerikTuru.CANLI -> Kunye()
            }
        }

    /**
     * Dizinin ayrıntısını Xtream panelinden indirir ve [Dispatchers.Default] üzerinde ayrıştırır.
     */
    suspend fun diziDetayi(hesap: Hesap, dizi: Icerik): DiziDetayi {
        val adres = adresler(hesap)
        val metin = indir(adres.diziBilgisi(dizi.id))
        return withContext(Dispatchers.Default) { XtreamAyristirici.diziDetayi(metin, adres) }
    }

    /**
     * [blok] çağrısında `KatalogHatasi` olursa uyarı yazıp boş liste döndürür.
     */
    private suspend fun <T> istegeBagli(blok: suspend () -> List<T>): List<T> =
        try {
            blok()
        } catch (e: KatalogHatasi) {
            Gunluk.uyar(ETIKET, "İsteğe bağlı liste alınamadı, boş geçiliyor", e)
            emptyList()
        }

    /** Hesabın sunucu/kullanıcı bilgisiyle Xtream adres üreticisini kurar. */
    private fun adresler(hesap: Hesap) =
        XtreamAdresleri(hesap.sunucu, hesap.kullanici, hesap.sifre)

    /**
     * Adresi metin olarak indirir.
     *
     * Aynı anda en çok [AZAMI_ES_ZAMANLI] istek uçuşur.
     */
    private suspend fun indir(adres: String): String {
        // For example, "...&action=get_vod_streams&x=1" gives "get_vod_streams". An address
        // without "action=" is logged as "liste".
        val eylem = adres.substringAfter("action=", "liste").substringBefore('&')
        // Performans ölçümü: indirme süresi ile semaforda bekleme süresi ayrı raporlanır.
        val sira = kotlin.time.TimeSource.Monotonic.markNow()
        return esZamanlilik.withPermit {
            // This is the time spent waiting for a semaphore permit, measured separately from the
            // download itself.
            val bekleme = sira.elapsedNow().inWholeMilliseconds
            val baslangic = kotlin.time.TimeSource.Monotonic.markNow()
            val yanit = metinIndir(adres)
            val indirme = baslangic.elapsedNow().inWholeMilliseconds
            Gunluk.bilgi(
                ETIKET,
                "$eylem: ${yanit.length / 1024} KB, indirme $indirme ms (sırada $bekleme ms)",
            )
            yanit
        }
    }

    private companion object {
        const val ETIKET = "KatalogKaynagi"
        /**
         * With two permits, at most two of the Xtream list downloads run at once; the others wait
         * for a free permit.
         */
        const val AZAMI_ES_ZAMANLI = 2
    }
}
