/*
 * Drives UygulamaModeli through navigation, PIN locking, catalogue loading and caching, watch
 * reporting, account saving and archive playback. Each test builds a new model on a KlasorDeposu
 * inside a JUnit temp folder, so seeding files such as oturum.json or a saved catalogue before
 * construction changes the model's starting state. Requests to KAPALI fail at once. Tests that
 * need real answers start python scripts through TaslakSunucu and close them with use.
 */
package com.aldadex.seyir

import com.aldadex.seyir.bulut.LocaApi
import com.aldadex.seyir.bulut.Oturum
import com.aldadex.seyir.bulut.ProfilListesi
import com.aldadex.seyir.bulut.bekle
import com.aldadex.seyir.bulut.girisli
import com.aldadex.seyir.bulut.locaIle
import com.aldadex.seyir.veri.CanliBicim
import com.aldadex.seyir.veri.CihazKodu
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapDeposu
import com.aldadex.seyir.veri.HesapTuru
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.Katalog
import com.aldadex.seyir.veri.KatalogKaynagi
import com.aldadex.seyir.veri.KatalogOnbellegi
import com.aldadex.seyir.veri.MenuHedefi
import com.aldadex.seyir.veri.Program
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * The model joined as main() joins it, on a folder store in a temp dir. Its coroutines run on
 * Dispatchers.Main (Swing), and so do the tests.
 */
class UygulamaModeliTest {
    @TempDir
    lateinit var klasor: File
    /**
     * This is lazy so it is created only after JUnit has injected the temp folder; every model in
     * a test shares this one store.
     */
    private val dosyalar by lazy { KlasorDeposu(klasor) }

    private fun model(sunucu: String = KAPALI, platform: String? = null): UygulamaModeli {
        // Device info is built from a code read through the same folder store; a given platform
        // replaces only the platform field.
        val cihaz = cihazBilgisi(CihazKodu.al(dosyalar))
        return UygulamaModeli(
            depo = HesapDeposu(dosyalar),
            kaynak = KatalogKaynagi(),
            kayitliListeler = KatalogOnbellegi(dosyalar),
            cihaz = if (platform == null) cihaz else cihaz.copy(platform = platform),
            api = LocaApi(sunucu),
            dosyalar = dosyalar,
        )
    }

    private fun hesap(sunucu: String) =
        Hesap("p1", "Salon", HesapTuru.XTREAM, sunucu, "deneme", "1234", "", CanliBicim.TS)

    /**
     * Runs each test on the Swing main dispatcher with a 30-second limit, so a state that never
     * arrives fails the test instead of hanging it.
     */
    private fun anaIplikte(blok: suspend CoroutineScope.() -> Unit) =
        runBlocking(Dispatchers.Main) { withTimeout(30_000) { blok() } }

    @Test
    fun `ilk ekran platforma ve oturuma göre seçilir`() = anaIplikte {
        // This machine is Linux: e-mail sign-in. Windows and Mac start with code sign-in.
        assertEquals(Ekran.Giris(), model().ekran.value)
        assertEquals(Ekran.TvGiris, model(platform = "windows").ekran.value)
        dosyalar.yaz("oturum.json", Json.encodeToString(Oturum("jeton")))
        // Once a saved session exists, the model starts on the profile list instead of a sign-in
        // screen.
        assertEquals(Ekran.Profiller, model().ekran.value)
    }

    @Test
    fun `geri önce katmanları, sonra oynatıcıyı ve ana ekranın seçimlerini kapatır`() = anaIplikte {
        val m = model()
        val h = hesap(KAPALI)
        m.epostaIleGiris()
        // From e-mail sign-in, geri returns to the code sign-in screen.
        assertTrue(m.geri())
        assertEquals(Ekran.TvGiris, m.ekran.value)

        m.profilSec(h)
        m.kategoriAc(AnaSekme.CANLI, "c1")
        val kategoride = m.ekran.value
        m.icerikSec(h, listOf(KANAL), 0)
        m.sesPaneliAc(true)
        m.pinOlustur(h)
        // Each geri closes one layer, newest first: the PIN prompt, then the audio panel, then the
        // player, which returns to the category it was opened from.
        assertTrue(m.geri())
        assertNull(m.pinIstegi.value)
        assertTrue(m.geri())
        assertFalse(m.sesPaneli.value)
        assertTrue(m.ekran.value is Ekran.Oynatici)
        assertTrue(m.geri())
        assertEquals(kategoride, m.ekran.value)

        m.uzunMenuAc(MenuHedefi.Icerigi(KANAL))
        assertTrue(m.geri())
        assertNull(m.uzunMenu.value)
        assertEquals(kategoride, m.ekran.value)
        assertTrue(m.geri())
        assertEquals(Ekran.Ana(h, AnaSekme.CANLI), m.ekran.value)
        assertTrue(m.geri())
        assertEquals(Ekran.Ana(h), m.ekran.value)
        assertTrue(m.geri())
        assertEquals(Ekran.Profiller, m.ekran.value)
        // The profile list is the last screen; Escape is then left to the window.
        assertFalse(m.geri())
    }

    @Test
    fun `ebeveyn PIN'i oluşturulur, yanlış girişler bekletir, unutulan PIN sıfırlanabilir`() = anaIplikte {
        val m = model()
        val h = hesap(KAPALI)
        m.pinOlustur(h)
        // A PIN being created cannot be forgotten.
        assertNull(m.pinIstegi.value!!.unuttum)
        // '12' is refused; '2468' is accepted as the new PIN and closes the prompt.
        assertFalse(m.pinGir("12"))
        assertTrue(m.pinGir("2468"))
        assertNull(m.pinIstegi.value)

        m.kilidiAc(h)
        assertTrue(m.pinGir("2468"))
        assertTrue(h.id in m.kilitAcik.value)

        m.kilitle(h)
        m.kilidiAc(h)
        // Five wrong entries start a wait (pinBeklemeMs is above 0), and the prompt then offers
        // the forgotten-PIN path.
        repeat(5) { assertFalse(m.pinGir("0000")) }
        assertTrue(m.pinBeklemeMs() > 0)
        // During the wait even the right PIN is refused.
        assertFalse(m.pinGir("2468"))
        assertFalse(h.id in m.kilitAcik.value)
        assertNotNull(m.pinIstegi.value!!.unuttum)
        m.pinSifirlandi()
        assertNull(m.pinIstegi.value)
    }

    @Test
    fun `katalog kaynaktan yüklenir ve diske yazılır`() = anaIplikte {
        TaslakSunucu("iptv.py").use { iptv ->
            val m = model()
            val h = hesap(iptv.adres)
            m.profilSec(h)
            // Waits for a Hazir state that is no longer refreshing, then checks that all three
            // content kinds arrived and that the same catalogue was written to disk.
            val hazir = m.katalog.first { it is KatalogDurumu.Hazir && !it.guncelleniyor } as KatalogDurumu.Hazir
            assertNull(hazir.uyari)
            assertEquals(
                setOf(IcerikTuru.CANLI, IcerikTuru.FILM, IcerikTuru.DIZI),
                hazir.katalog.icerikler.map { it.tur }.toSet(),
            )
            assertEquals(hazir.katalog, KatalogOnbellegi(dosyalar).oku(h.id)?.katalog)
        }
    }

    @Test
    fun `kayıtlı kopya tazeyse ağa çıkmadan gösterilir`() = anaIplikte {
        val h = hesap(KAPALI)
        // Saved with the current time, so it counts as fresh and is shown without any network
        // request.
        KatalogOnbellegi(dosyalar).kaydet(h.id, KAYITLI, simdiMs())
        val m = model()
        m.profilSec(h)
        assertEquals(KatalogDurumu.Hazir(KAYITLI), m.katalog.first { it is KatalogDurumu.Hazir })
    }

    @Test
    fun `kaynak açılmazsa eskimiş kopya uyarıyla, kopya yoksa hata gösterilir`() = anaIplikte {
        val h = hesap(KAPALI)
        val m = model()
        m.profilSec(h)
        // With no saved copy and a refused connection, the state is Hata and its message contains
        // 'ulaşılamadı'.
        val hata = m.katalog.first { it is KatalogDurumu.Hata } as KatalogDurumu.Hata
        assertTrue("ulaşılamadı" in hata.mesaj, hata.mesaj)

        m.profillereDon()
        // Saved 13 hours earlier, which this test expects to be treated as stale: the copy is
        // shown at once and refreshed.
        KatalogOnbellegi(dosyalar).kaydet(h.id, KAYITLI, simdiMs() - 13 * 60 * 60 * 1000L)
        // A socket that takes the connection and never answers keeps the refresh running; closing it fails it.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { sessiz ->
            m.profilSec(hesap("http://127.0.0.1:${sessiz.localPort}"))
            // The stale copy shows at once while it is being refreshed.
            assertEquals(
                KatalogDurumu.Hazir(KAYITLI, guncelleniyor = true),
                m.katalog.first { it is KatalogDurumu.Hazir },
            )
        }
        // After the socket closes, the refresh fails and the stale copy stays, now with a warning
        // and no longer refreshing.
        val uyarili = m.katalog.first { it is KatalogDurumu.Hazir && it.uyari != null } as KatalogDurumu.Hazir
        assertEquals(KAYITLI, uyarili.katalog)
        assertFalse(uyarili.guncelleniyor)
    }

    @Test
    fun `oynatıcıdan çıkınca izleme bildirimi biter`() = anaIplikte {
        TaslakSunucu("loca.py").use { loca ->
            val m = model(loca.adres)
            // Signs up on the loca.py server; the model stops on LisansYok because no licence is
            // granted.
            m.kayitOl("Ayşe", "ayse", "ayse@example.com", "uzun-sifre")
            // The stand-in never grants a licence; the player is opened past that screen.
            m.ekran.first { it is Ekran.LisansYok }
            val api = LocaApi(loca.adres)
            val token = m.oturum.value!!.token
            // Reads what the server lists as being watched on this account's only device.
            suspend fun izlenen() = api.hesap(token).cihazlar.single().izlenen
            val h = hesap(KAPALI)
            m.icerikSec(h, listOf(KANAL), 0)
            // What the player does when it opens; the first report goes out after 3 s.
            m.izleniyor(h, KANAL)
            // Polls every 200 ms until the report appears; leaving the player must then clear it.
            // The 30-second limit bounds both loops.
            while (izlenen() == null) delay(200)
            assertTrue(m.geri())
            while (izlenen() != null) delay(200)
        }
    }

    @Test
    fun `IPTV hesabı sağlayıcıda doğrulanınca kaydedilir, silinince kalkar`() = locaIle { loca ->
        TaslakSunucu("iptv.py").use { iptv ->
            val m = girisli(loca, klasor)
            val token = m.oturum.value!!.token
            val h = hesap(iptv.adres)
            // The licence screen is passed by opening the form directly.
            m.hesapFormuAc(null)
            // A wrong password fails the provider check: the form stays open with an error and
            // nothing is stored.
            m.hesapKaydet(h.copy(sifre = "yanlis"))
            assertEquals("Kullanıcı adı veya şifre hatalı.", m.formDurumu.bekle { !it.dogrulaniyor }.hata)
            assertTrue(m.ekran.value is Ekran.HesapFormu)
            assertEquals(emptyList(), HesapDeposu(dosyalar).hesaplar.value)

            m.hesapKaydet(h)
            m.ekran.bekle { it == Ekran.Profiller }
            // Once accepted, the account is stored both locally and as a server profile.
            assertEquals(listOf(h), HesapDeposu(dosyalar).hesaplar.value)
            assertEquals(listOf(h), LocaApi(loca).profiller(token).profiller)

            m.hesapSil(h.id)
            assertNull(m.formDurumu.bekle { !it.dogrulaniyor }.hata)
            assertEquals(emptyList(), HesapDeposu(dosyalar).hesaplar.value)
            // After deletion, the server lists no profiles and reports the id among its deleted
            // ones.
            assertEquals(ProfilListesi(emptyList(), setOf(h.id)), LocaApi(loca).profiller(token))
        }
    }

    @Test
    fun `arşivden oynatma zaman kaydırmalı adresi yukarı yuvarlanmış dakikayla açar`() = anaIplikte {
        val m = model()
        val h = hesap(KAPALI)
        // 3601 seconds is 60 minutes and 1 second, which the address rounds up to 61 minutes. An
        // end equal to the start gives 1 minute, not 0.
        val program = Program("Haber", null, 1_000, 1_000 + 3601, arsivVar = true, sunucuBaslangic = "2024-05-01 20:30:00")
        fun adres() = (m.ekran.value as Ekran.Oynatici).liste.single().akisAdresi
        // Without the server's start time no address can be built: nothing opens.
        m.arsivdenOynat(h, KANAL, program.copy(sunucuBaslangic = null))
        assertEquals(Ekran.Giris(), m.ekran.value)
        m.arsivdenOynat(h, KANAL, program)
        assertEquals("$KAPALI/timeshift/deneme/1234/61/2024-05-01:20-30/101.ts", adres())
        m.arsivdenOynat(h, KANAL, program.copy(bitisSn = 1_000))
        assertEquals("$KAPALI/timeshift/deneme/1234/1/2024-05-01:20-30/101.ts", adres())
    }

    @Test
    fun `profil PIN'i olan profil açılırken PIN sorulur`() = anaIplikte {
        val m = model()
        val h = hesap(KAPALI)
        // profilPinOlustur sets the profile's own PIN through the same pinGir prompt.
        m.profilPinOlustur(h)
        assertTrue(m.pinGir("1357"))
        m.profilSec(h)
        // Opening the profile asks for its PIN instead of switching screens, and a wrong PIN
        // leaves the starting screen in place.
        assertTrue(m.pinIstegi.value!!.profil)
        assertFalse(m.pinGir("0000"))
        assertEquals(Ekran.Giris(), m.ekran.value)
        assertTrue(m.pinGir("1357"))
        assertEquals(Ekran.Ana(h), m.ekran.value)
    }

    private companion object {
        /**
         * Points secure DNS at the local DoH script before any test in this class touches the
         * network.
         */
        init {
            yerelDoh()
        }

        /** Nothing listens on port 1, so every request there fails at once. */
        const val KAPALI = "http://127.0.0.1:1"
        /**
         * Channel 101 with its stream under KAPALI; the archive addresses above reuse its id and
         * the account's user name and password.
         */
        val KANAL = Icerik("101", "Loca Bir", null, "c1", "$KAPALI/live/deneme/1234/101.ts", IcerikTuru.CANLI)
        val KAYITLI = Katalog(emptyList(), listOf(KANAL))

        fun simdiMs() = System.currentTimeMillis()
    }
}
