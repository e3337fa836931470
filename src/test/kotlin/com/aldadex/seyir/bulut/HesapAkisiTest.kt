/*
 * Drives account flows end to end through UygulamaModeli instances against the Loca server whose
 * address locaIle passes in. Each model gets its own temporary folder, so two models act as two
 * devices of one account. A test calls a model action, then waits with bekle on the matching state
 * flow until the expected screen, error or status appears, rather than reading the value right
 * after the call. Covered: sign-up and sign-in, error messages, TV code pairing and code renewal,
 * removing a device from Hesabım, sign-out cleanup, and the warning when two devices watch through
 * one IPTV account.
 */
package com.aldadex.seyir.bulut

import com.aldadex.seyir.Ekran
import com.aldadex.seyir.HesabimDurumu
import com.aldadex.seyir.TvKoduDurumu
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.WebBaglantisi
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.Icerik
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import org.junit.jupiter.api.io.TempDir

/** Account jobs through the model, against the Loca stand-in (whose licence is always refused). */
class HesapAkisiTest {

    @Test
    fun `kayit ve kullanici adiyla giris lisans ekraninda biter`(@TempDir a: File, @TempDir b: File) = locaIle { adres ->
        val pc = model(adres, a)
        // An empty folder holds no saved session, so the model starts on the default sign-in
        // screen.
        assertEquals(Ekran.Giris(), pc.ekran.value)
        // The name is passed with surrounding spaces and later read back as "Ayşe", so it is
        // trimmed on the way.
        pc.kayitOl(" Ayşe ", "ayse", "ayse@ornek.com", SIFRE)
        // Registration succeeds but the licence is refused, so the flow ends on LisansYok, which
        // carries the account summary.
        val lisans = assertIs<Ekran.LisansYok>(pc.ekran.bekle { it is Ekran.LisansYok })
        assertEquals("ayse@ornek.com", lisans.ozet.email)
        assertFalse(lisans.ozet.lisans.aktif)
        assertEquals("Ayşe", pc.oturum.value?.ad)
        // The session is persisted as oturum.json in the model's own folder.
        assertTrue(File(a, "oturum.json").exists())

        // A second empty folder acts as a second device; signing in with the user name instead of
        // the e-mail reaches the same screen.
        val diger = model(adres, b)
        diger.girisYap("ayse", SIFRE)
        diger.ekran.bekle { it is Ekran.LisansYok }
    }

    @Test
    fun `giris hatalari mesajla doner`(@TempDir a: File, @TempDir b: File) = locaIle { adres ->
        val m = model(adres, a)
        // Each invalid field yields its own message in girisDurumu, and the same model instance
        // can retry with corrected input.
        m.kayitOl("Ayşe", "", "ayse@ornek.com", SIFRE)
        assertEquals("Kullanıcı adı gerekli.", m.girisDurumu.bekle { it.hata != null }.hata)
        m.kayitOl("Ayşe", "ayse", "ayse@ornek.com", "kisa")
        assertEquals("Şifre en az 8 karakter olmalı.", m.girisDurumu.bekle { it.hata != null }.hata)
        m.kayitOl("Ayşe", "ayse", "ayse@ornek.com", SIFRE)
        m.ekran.bekle { it is Ekran.LisansYok }

        val diger = model(adres, b)
        // A wrong password from another device gets one combined message that does not say which
        // field was wrong, and no session is set.
        diger.girisYap("ayse@ornek.com", "yanlis-sifre")
        assertEquals("E-posta, kullanıcı adı ya da şifre hatalı.", diger.girisDurumu.bekle { it.hata != null }.hata)
        assertNull(diger.oturum.value)
    }

    @Test
    fun `sunucuya ulasilamazsa mesaj verilir`(@TempDir a: File) = locaIle {
        // No server answers at this loopback port, so the failure surfaces as the connection
        // message rather than a server error.
        val m = model("http://127.0.0.1:1", a)
        m.girisYap("ayse", SIFRE)
        assertEquals(
            "Loca sunucusuna ulaşılamadı. İnternet bağlantınızı kontrol edin.",
            m.girisDurumu.bekle { it.hata != null }.hata,
        )
    }

    @Test
    fun `tv kodu baska cihazdan onaylaninca tv oturum acar`(@TempDir a: File, @TempDir b: File) = locaIle { adres ->
        val pc = girisli(adres, a)
        // A model created with the android_tv platform starts on TvGiris instead of Giris.
        val tv = model(adres, b, "android_tv", "Salon TV")
        assertEquals(Ekran.TvGiris, tv.ekran.value)
        tv.tvGirisiBaslat()
        val kod = assertIs<TvKoduDurumu.Hazir>(tv.tvKodu.bekle { it is TvKoduDurumu.Hazir })
        // The approval address carries the code as its kod query parameter.
        assertTrue(kod.onayAdresi.endsWith("?kod=${kod.kod}"))

        // The code is typed back in lower case with spaces in place of dashes and pairing still
        // succeeds, so case and separator are normalised before matching.
        pc.tvyiBagla(kod.kod.lowercase().replace("-", " "))
        // The pairing device learns the TV's name; the TV then signs in as the same account.
        assertEquals("Salon TV", pc.tvBaglama.bekle { it.baglanan != null }.baglanan)
        tv.ekran.bekle { it is Ekran.LisansYok }
        assertEquals("ayse@ornek.com", tv.oturum.value?.email)
    }

    @Test
    fun `suresi dolan kodun yerine yenisi alinir`(@TempDir a: File) = locaIle("--kod-suresi", "1") { adres ->
        val tv = model(adres, a, "android_tv", "Salon TV")
        tv.tvGirisiBaslat()
        val ilk = assertIs<TvKoduDurumu.Hazir>(tv.tvKodu.bekle { it is TvKoduDurumu.Hazir })
        tv.tvKodu.bekle { it is TvKoduDurumu.Hazir && it.kod != ilk.kod }
        tv.epostaIleGiris()
    }

    @Test
    fun `hesabimdan kaldirilan cihazin oturumu duser`(@TempDir a: File, @TempDir b: File) = locaIle { adres ->
        val pc = girisli(adres, a)
        // The second device signs in to the existing account without registering, under the name
        // Laptop.
        val laptop = girisli(adres, b, kayit = false, ad = "Laptop")
        pc.hesabimAc()
        val hazir = assertIs<HesabimDurumu.Hazir>(pc.hesabim.bekle { it is HesabimDurumu.Hazir })
        // The list puts the requesting device first with buCihaz set, and the other device's
        // platform label reads Linux.
        assertEquals(listOf("Test PC" to true, "Laptop" to false), hazir.ozet.cihazlar.map { it.ad to it.buCihaz })
        assertEquals("Linux", hazir.ozet.cihazlar[1].platformEtiketi)

        // The removal's mark can come and go before this line runs (a loopback call may finish
        // without suspending), so only its end is awaited.
        pc.cihazKaldir(hazir.ozet.cihazlar[1])
        pc.hesabim.bekle { it is HesabimDurumu.Hazir && it.islemde == null && it.ozet.cihazlar.size == 1 }
        // After the removal finishes, a web link is requested; its address sits under the server
        // address.
        pc.webBaglantisiAl()
        val web = assertIs<WebBaglantisi.Hazir>(pc.webBaglantisi.bekle { it is WebBaglantisi.Hazir })
        assertTrue(web.adres.startsWith("$adres/"))

        // The removed device's next call gets 401: its session and local files go.
        laptop.lisansiKontrolEt()
        assertEquals(Ekran.Giris(), laptop.ekran.bekle { it is Ekran.Giris })
        assertEquals(
            "Bu cihazın oturumu kapatıldı. Lütfen yeniden giriş yapın.",
            laptop.girisDurumu.bekle { it.hata != null }.hata,
        )
        assertNull(laptop.oturum.value)
        assertFalse(File(b, "oturum.json").exists())
    }

    @Test
    fun `cikis yerel verileri siler ve tokeni gecersiz kilar`(@TempDir a: File) = locaIle { adres ->
        hesapVeProfil(adres)
        val m = girisli(adres, a, kayit = false)
        assertEquals(listOf(HESAP), m.hesaplar.value)
        m.favoriDegistir(HESAP, KANAL)
        // The token is kept before sign-out so it can be tried directly against LocaApi
        // afterwards.
        val token = m.oturum.value!!.token
        m.cikisYap()
        m.ekran.bekle { it is Ekran.Giris }
        // Sign-out clears accounts and favourites in memory and deletes the session file, while
        // hesaplar.json stays behind holding an empty JSON array.
        assertEquals(emptyList(), m.hesaplar.value)
        assertEquals(emptyMap(), m.favoriler.value)
        assertFalse(File(a, "oturum.json").exists())
        assertEquals("[]", File(a, "hesaplar.json").readText())
        // The old token is refused with OturumDustu, so sign-out also ends the session on the
        // server.
        assertFailsWith<OturumDustu> { LocaApi(adres).hesap(token) }
    }

    @Test
    fun `ayni iptv hesabini izleyen diger cihaz uyarilir`(@TempDir a: File, @TempDir b: File) = locaIle { adres ->
        hesapVeProfil(adres)
        val pc = girisli(adres, a, kayit = false)
        val tv = girisli(adres, b, kayit = false, platform = "android_tv", ad = "Salon TV")
        pc.hesabimAc()
        // Watch reports run behind the licence check: the model is called past it.
        tv.izleniyor(HESAP, KANAL)
        // Polls every 200 ms until the PC's Hesabım shows the TV on the channel, since the report
        // reaches the server asynchronously.
        while (pc.tvdeIzlenen() != KANAL.ad) delay(200)
        pc.izleniyor(HESAP, FILM)
        // When the PC plays the film on the same IPTV account, the warning names the other device
        // with its content in parentheses.
        assertTrue(pc.izlemeUyarisi.bekle { it != null }!!.contains("Salon TV (Kanal 7)"))

        tv.izlemeBitti()
        // Ending playback on the TV clears what the TV is shown as watching.
        while (pc.tvdeIzlenen() != null) delay(200)
    }

    /** What the TV watches, as Hesabım shows it after a refresh. */
    private suspend fun UygulamaModeli.tvdeIzlenen(): String? {
        // Refreshes Hesabım, waits 200 ms for the refresh, then looks up the TV's entry by name;
        // the result is null if Hesabım is not ready, the entry is absent or nothing is being
        // watched.
        hesabimYenile()
        delay(200)
        return (hesabim.value as? HesabimDurumu.Hazir)?.ozet?.cihazlar?.firstOrNull { it.ad == "Salon TV" }?.izlenen
    }

    private companion object {
        /**
         * A live channel and a film in different categories, used as the watched contents in the
         * tests above.
         */
        val KANAL = Icerik("7", "Kanal 7", null, "1", "http://127.0.0.1:9/7.ts", IcerikTuru.CANLI)
        val FILM = Icerik("9", "Film A", null, "2", "http://127.0.0.1:9/9.mp4", IcerikTuru.FILM)
    }
}
