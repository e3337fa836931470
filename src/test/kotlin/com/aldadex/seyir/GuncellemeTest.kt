/*
 * Tests the update path from the offer rule, through a hash-checked download, to the manager's
 * state changes. A loopback HttpServer serves the installer bytes and counts the requests it
 * receives. SahteGuncelleyici records the manager's state from inside indirVeKur and then returns
 * the given result, or suspends until cancelled when that result is null. LocaApi is built on a
 * request function that answers only the surum-windows.json path and returns 404 for every other
 * path.
 */
package com.aldadex.seyir

import com.aldadex.seyir.arayuz.GuncellemeDurumu
import com.aldadex.seyir.arayuz.GuncellemeYoneticisi
import com.aldadex.seyir.arayuz.Guncelleyici
import com.aldadex.seyir.arayuz.KurulumSonucu
import com.aldadex.seyir.bulut.LocaApi
import com.aldadex.seyir.veri.GuncellemeKurali
import com.aldadex.seyir.veri.YeniSurum
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield

/** Update: the offer rule, the verified download and the manager's states. */
class GuncellemeTest {
    private val sunucu = "https://sunucu.example"
    /**
     * A lowercase 64-character hex string, the same form as a SHA-256 digest; the uppercase copy
     * below is expected to be refused.
     */
    private val ozet = "ab".repeat(32)
    private fun surum(kod: Int = 10203, apk: String = "$sunucu/dosyalar/Loca-1.2.3.exe", sha256: String = ozet) =
        YeniSurum(kod = kod, ad = "1.2.3", apk = apk, sha256 = sha256, notlar = listOf("Yeni"))

    @Test
    fun `yalniz daha yeni, sunucu altinda, https ve gecerli ozetli surum onerilir`() {
        // A trailing slash on the server address still matches. Each false case changes one thing:
        // a code equal to the installed one, a host that only begins with the server's name, a
        // plain http address, or an uppercase digest.
        assertTrue(GuncellemeKurali.onerilir(surum(), 10202, "$sunucu/"))
        assertFalse(GuncellemeKurali.onerilir(surum(), 10203, sunucu))
        assertFalse(GuncellemeKurali.onerilir(surum(apk = "https://sunucu.example.kotu/x.exe"), 1, sunucu))
        assertFalse(GuncellemeKurali.onerilir(surum(apk = "http://127.0.0.1/dosyalar/x.exe"), 1, "http://127.0.0.1"))
        assertFalse(GuncellemeKurali.onerilir(surum(sha256 = ozet.uppercase()), 1, sunucu))
    }

    @Test
    fun `masaustu guncelleyici Windows disinda kurulmaz`() {
        assertNull(masaustuGuncelleyici())
    }

    @Test
    fun `indirilen dosya ozetiyle dogrulanir`() = runBlocking<Unit> {
        // The bytes follow (i*7) mod 256, so the content varies and any wrong or truncated file
        // gives a different digest.
        val icerik = ByteArray(200_000) { (it * 7).toByte() }
        val dogruOzet = MessageDigest.getInstance("SHA-256").digest(icerik).joinToString("") { "%02x".format(it) }
        val istekler = AtomicInteger()
        val dosyaSunucusu = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/Loca.exe") { d ->
                istekler.incrementAndGet()
                d.sendResponseHeaders(200, icerik.size.toLong())
                d.responseBody.use { it.write(icerik) }
            }
            start()
        }
        val klasor = Files.createTempDirectory("loca-guncelleme").toFile()
        try {
            val adres = "http://127.0.0.1:${dosyaSunucusu.address.port}/Loca.exe"
            val hedef = File(klasor, "Loca-Kurulum-1.2.3.exe")

            // With the default digest the check fails: the error text is returned and the
            // downloaded file is removed, leaving the folder empty.
            assertEquals("İnen dosya bozuk ya da eksik. Tekrar dene.", guncellemeyiIndir(surum(apk = adres), hedef) {})
            assertEquals(emptyList(), klasor.list()!!.toList())

            var son = 0f
            // With the right digest, null means success, and the last reported progress is exactly
            // 1.
            assertNull(guncellemeyiIndir(surum(apk = adres, sha256 = dogruOzet), hedef) { son = it })
            assertContentEquals(icerik, hedef.readBytes())
            assertEquals(listOf(hedef.name), klasor.list()!!.toList())
            assertEquals(1f, son)

            // An existing file with the right hash is kept without a new request.
            assertNull(guncellemeyiIndir(surum(apk = adres, sha256 = dogruOzet), hedef) {})
            // The count is two, not three: the third call hashes the existing file and returns
            // without downloading again.
            assertEquals(2, istekler.get())
        } finally {
            dosyaSunucusu.stop(0)
            klasor.deleteRecursively()
        }
    }

    /** Records the states the manager shows while it installs, and answers with [sonuc]. */
    private class SahteGuncelleyici(val sonuc: KurulumSonucu?) : Guncelleyici {
        override val mevcutKod = 10202
        override val surumDosyasi = "surum-windows.json"
        override val kurulumMesaji = "Kurulum başladı"
        var yonetici: GuncellemeYoneticisi? = null
        val gorulen = mutableListOf<GuncellemeDurumu>()

        override suspend fun indirVeKur(surum: YeniSurum, ilerleme: (Float) -> Unit): KurulumSonucu {
            gorulen += yonetici!!.durum.value
            // An out-of-range 1.5 is sent here, while the state expected below holds 1f, so the
            // manager clamps the progress it shows.
            ilerleme(1.5f)
            gorulen += yonetici!!.durum.value
            // A null result never returns, which keeps the manager in the downloading state so
            // that ertele can be tried against a running job.
            return sonuc ?: awaitCancellation()
        }
    }

    private val surumJson =
        """{"kod":10203,"ad":"1.2.3","apk":"$sunucu/dosyalar/Loca-1.2.3.exe","sha256":"$ozet","notlar":["Yeni"]}"""

    private suspend fun yoneticiIle(sonuc: KurulumSonucu?, govde: String = surumJson, adimlar: suspend (GuncellemeYoneticisi, SahteGuncelleyici) -> Unit) =
        coroutineScope {
            val guncelleyici = SahteGuncelleyici(sonuc)
            val api = LocaApi(sunucu) { _, url, _, _ ->
                if (url == "$sunucu/dosyalar/surum-windows.json") ApiYaniti(200, govde) else ApiYaniti(404, "")
            }
            // The manager launches its work in this coroutineScope, so every job it starts must
            // finish or be cancelled before yoneticiIle returns.
            val yonetici = GuncellemeYoneticisi(api, guncelleyici, sunucu, this)
            guncelleyici.yonetici = yonetici
            adimlar(yonetici, guncelleyici)
        }

    @Test
    fun `yonetici denetimden kurulum sonucuna kadar`() = runBlocking<Unit> {
        val surum = surum()
        yoneticiIle(KurulumSonucu.EkranAcildi) { y, g ->
            y.kontrolEt()
            assertEquals(GuncellemeDurumu.Hazir(surum), y.durum.value)
            y.guncelle()
            // On runBlocking's single thread, three yields let the launched install job reach its
            // result.
            repeat(3) { yield() }
            assertEquals(listOf<GuncellemeDurumu>(GuncellemeDurumu.Indiriliyor(surum, 0f), GuncellemeDurumu.Indiriliyor(surum, 1f)), g.gorulen)
            assertEquals(GuncellemeDurumu.Hazir(surum, "Kurulum başladı"), y.durum.value)
        }
        yoneticiIle(KurulumSonucu.Hata("Kurulum başlatılamadı.")) { y, _ ->
            y.kontrolEt()
            y.guncelle()
            repeat(3) { yield() }
            assertEquals(GuncellemeDurumu.Hazir(surum, "Kurulum başlatılamadı.", hata = true), y.durum.value)
        }
    }

    @Test
    fun `onerilmeyen surumde diyalog acilmaz, erteleme indirmeyi keser`() = runBlocking<Unit> {
        // Changing 10203 to 10202 makes the offered code equal to the installed one, so nothing is
        // offered and ertele has nothing to stop.
        yoneticiIle(null, govde = surumJson.replace("10203", "10202")) { y, _ ->
            y.kontrolEt()
            assertEquals(GuncellemeDurumu.Yok, y.durum.value)
            assertFalse(y.ertele())
        }
        yoneticiIle(null) { y, _ ->
            y.kontrolEt()
            y.guncelle()
            repeat(3) { yield() }
            // True means a running download was cancelled; one more yield lets that cancellation
            // complete before the state reads Yok.
            assertTrue(y.ertele())
            yield()
            assertEquals(GuncellemeDurumu.Yok, y.durum.value)
        }
    }
}
