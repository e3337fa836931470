/*
 * Loads catalogues through KatalogKaynagi from the iptv.py server that TaslakSunucu starts and
 * closes around each test. The hesap helper builds an Xtream account when no M3U address is given
 * and an M3U account otherwise, so one helper serves both paths. Tests cover Xtream validation,
 * categories, stream and backup addresses, series detail and film info, M3U group parsing, and the
 * error messages for a wrong password, an inactive account and a missing list.
 */
package com.aldadex.seyir.veri

import com.aldadex.seyir.TaslakSunucu
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** Catalogue loading from the IPTV stand-in (stubs/iptv.py) through KatalogKaynagi. */
class KatalogKaynagiTest {
    /**
     * An empty m3u selects XTREAM and any other value selects M3U; the M3U tests pass an empty
     * server so everything comes from the list address.
     */
    private fun hesap(sunucu: String, sifre: String = "1234", kullanici: String = "deneme", m3u: String = "") =
        Hesap("h1", "Deneme", if (m3u.isEmpty()) HesapTuru.XTREAM else HesapTuru.M3U, sunucu, kullanici, sifre, m3u, CanliBicim.TS)

    @Test
    fun `Xtream kataloğu, dizi ayrıntısı ve film künyesi yüklenir`() = runBlocking {
        TaslakSunucu("iptv.py").use { s ->
            val kaynak = KatalogKaynagi()
            val h = hesap(s.adres)
            assertTrue(kaynak.dogrula(h).isSuccess)
            val k = kaynak.katalogGetir(h).getOrThrow()
            // Categories come back in exactly this order.
            assertEquals(listOf("c1", "c2", "f10", "f11", "d20"), k.kategoriler.map { it.id })
            val bir = k.icerikler.first { it.ad == "Loca Bir" }
            // A live channel's main address uses the TS extension and its backup uses m3u8, both
            // built as server/live/user/password/id.
            assertEquals("${s.adres}/live/deneme/1234/101.ts" to "${s.adres}/live/deneme/1234/101.m3u8", bir.akisAdresi to bir.yedekAdres)
            assertEquals(2, bir.arsivGun)
            assertTrue(k.icerikler.first { it.ad == "Loca Müzik" }.epgYok)
            val film = k.icerikler.first { it.id == "201" }
            // Films use the mp4 extension under /movie/, and eklenme keeps the server's added time
            // as a number.
            assertEquals(listOf("f10", "${s.adres}/movie/deneme/1234/201.mp4", "1714000000"),
                listOf(film.kategoriId, film.akisAdresi, film.eklenme.toString()))

            // The catalogue holds exactly one series, whose seasons and episodes diziDetayi loads
            // in a separate request.
            val detay = kaynak.diziDetayi(h, k.icerikler.single { it.tur == IcerikTuru.DIZI })
            assertEquals(listOf(1, 2), detay.sezonlar.map { it.no })
            assertEquals("${s.adres}/series/deneme/1234/3011.mp4", detay.sezonlar[0].bolumler[0].akisAdresi)
            assertEquals("2. Bölüm", detay.sezonlar[1].bolumler[1].ad)
            // In the array form the season comes from the episodes' season field, not the position.
            val dizi = """{"episodes": [[{"id": "7", "episode_num": 1, "season": 2}], [{"id": "8", "episode_num": 1, "season": 4}]]}"""
            assertEquals(listOf(2, 4), XtreamAyristirici.diziDetayi(dizi, XtreamAdresleri(s.adres, "deneme", "1234")).sezonlar.map { it.no })
            // kunye formats the duration as hours and minutes ("1 sa 28 dk") and the rating with a
            // comma decimal ("7,4").
            val kunye = kaynak.kunye(h, film)
            assertEquals(listOf("Bir köyde geçen yaz.", "2019", "1 sa 28 dk", "7,4"),
                listOf(kunye.ozet, kunye.yil, kunye.sure, kunye.puan))
        }
    }

    @Test
    fun `M3U listesi grup ve türleriyle yüklenir`() = runBlocking {
        TaslakSunucu("iptv.py").use { s ->
            val k = KatalogKaynagi().katalogGetir(hesap("", m3u = "${s.adres}/liste.m3u")).getOrThrow()
            assertEquals(listOf("Ulusal", "Haber", "Yerli Filmler", "Yabancı Filmler", "Yerli Diziler"), k.kategoriler.map { it.ad })
            // M3U groups get generated ids m0, m1 and so on, in the order the groups are listed.
            assertEquals(listOf("m0", "m1", "m2", "m3", "m4"), k.kategoriler.map { it.id })
            // Content types are derived from the list entries: 3 live, 3 film and 4 series items.
            assertEquals(mapOf(IcerikTuru.CANLI to 3, IcerikTuru.FILM to 3, IcerikTuru.DIZI to 4),
                k.icerikler.groupingBy { it.tur }.eachCount())
        }
    }

    @Test
    fun `yanlış şifre, etkin olmayan hesap ve bulunmayan liste hata verir`() = runBlocking {
        TaslakSunucu("iptv.py").use { s ->
            val kaynak = KatalogKaynagi()
            // dogrula and katalogGetir return a Result, and each failure carries a user-facing
            // message; for a missing list the message includes the HTTP status code.
            assertEquals("Kullanıcı adı veya şifre hatalı.", kaynak.dogrula(hesap(s.adres, sifre = "yanlis")).exceptionOrNull()?.message)
            assertEquals("Hesap aktif değil (durum: Expired).",
                kaynak.dogrula(hesap(s.adres, kullanici = "suresi-dolmus")).exceptionOrNull()?.message)
            assertEquals("Sunucu hata döndürdü (HTTP 404).",
                kaynak.katalogGetir(hesap("", m3u = "${s.adres}/yok.m3u")).exceptionOrNull()?.message)
        }
    }
}
