/*
 * Tests BulutSenkronu profile sync between devices. Each device is a Cihaz with its own temp
 * folder, HesapDeposu and LocaApi. All devices share one supervised scope on the main dispatcher,
 * cancelled after each test. A device signs in as Ayşe through a separate LocaApi and then pulls
 * profiles. Background sends and pulls are children of the shared scope, so bitir waits on them.
 * defter reads the device's senkron.json raw, and tests look for a profile id or "kirli" in it.
 */
package com.aldadex.seyir.bulut

import com.aldadex.seyir.ApiYaniti
import com.aldadex.seyir.KlasorDeposu
import com.aldadex.seyir.apiIstegi
import com.aldadex.seyir.veri.CihazKodu
import com.aldadex.seyir.veri.HesapDeposu
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import org.junit.jupiter.api.io.TempDir

/**
 * Profile sync through BulutSenkronu and LocaApi against the stand-in. Sync runs behind the
 * licence check, so the tests call it directly on signed-in devices.
 */
class BulutSenkronuTest {
    /**
     * SupervisorJob keeps one failed send from cancelling the other devices' work in the same
     * test.
     */
    private val kapsam = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @AfterTest
    fun kapat() = kapsam.cancel()

    /**
     * An inner class, so every device's BulutSenkronu launches into the shared kapsam.
     */
    private inner class Cihaz(klasor: File, api: LocaApi) {
        val dosyalar = KlasorDeposu(klasor)
        val depo = HesapDeposu(dosyalar)
        val bulut = BulutSenkronu(api, depo, dosyalar, kapsam) {}
        val defter get() = dosyalar.oku("senkron.json").orEmpty()
    }

    /** A device signed in as Ayşe, with the server's profiles pulled. */
    private suspend fun cihaz(
        adres: String,
        klasor: File,
        istek: suspend (String, String, String?, String?) -> ApiYaniti = ::apiIstegi,
    ) = Cihaz(klasor, LocaApi(adres, istek)).also {
        // The folder name is used as the device name, so a and b sign in as two separate devices.
        // The istek parameter defaults to apiIstegi, and a wrapper lets a test run code in the
        // middle of a request.
        val kimlik = CihazBilgisi(klasor.name, "linux", CihazKodu.al(it.dosyalar))
        it.bulut.oturumAc(Oturum(LocaApi(adres).giris("ayse", SIFRE, kimlik)))
        it.bulut.profilleriCek()
    }

    /** Waits until no background send or pull is left. */
    private suspend fun bitir() {
        // Loops because a finished job can leave another behind, such as a send queued during a
        // send. It stops only when a fresh snapshot of the children is empty.
        do {
            val isler = kapsam.coroutineContext.job.children.toList()
            isler.joinAll()
        } while (isler.isNotEmpty())
    }

    @Test
    fun `yalniz bu cihazdaki profil verisiyle itilir ve diger cihaza gecer`(@TempDir a: File, @TempDir b: File) = locaIle { adres ->
        LocaApi(adres).kayit("Ayşe", "ayse", "ayse@ornek.com", SIFRE, CihazBilgisi("Web", "linux", "WWWW-WWWW"))
        // The profile and its favourite exist only in a's files before pc signs in, so the server
        // learns them from pc's pull.
        HesapDeposu(KlasorDeposu(a)).apply { kaydet(HESAP); favoriDegistir(HESAP.id, "canli:7") }
        // The pull at sign-in pushes the profile the server does not know, then its data.
        val pc = cihaz(adres, a)
        // No "kirli" left in pc's file means the profile data push has finished.
        assertFalse("kirli" in pc.defter)

        val tv = cihaz(adres, b)
        // Opening the profile on tv pulls its data. After that, both the account list and the
        // favourite match what pc pushed.
        tv.bulut.profilAcildi(HESAP.id)
        bitir()
        assertEquals(listOf(HESAP), tv.depo.hesaplar.value)
        assertEquals(setOf("canli:7"), tv.depo.favoriler.value[HESAP.id])
    }

    @Test
    fun `profil acilinca gonderilmemis yerel degisiklik ezilmez`(@TempDir a: File, @TempDir b: File) = locaIle { adres ->
        hesapVeProfil(adres)
        val pc = cihaz(adres, a)
        val tv = cihaz(adres, b)
        pc.depo.favoriDegistir(HESAP.id, "canli:1")
        // hemen = true is passed where the change must reach the server before the next step.
        pc.bulut.degisti(HESAP.id, "favoriler", hemen = true)
        bitir()

        tv.depo.favoriDegistir(HESAP.id, "canli:2")
        tv.bulut.degisti(HESAP.id, "favoriler")
        // tv's unsent canli:2 survives the pull on open rather than being replaced by pc's
        // canli:1. pc then receives canli:2 on its own open.
        tv.bulut.profilAcildi(HESAP.id)
        bitir()
        assertEquals(setOf("canli:2"), tv.depo.favoriler.value[HESAP.id])

        pc.bulut.profilAcildi(HESAP.id)
        bitir()
        assertEquals(setOf("canli:2"), pc.depo.favoriler.value[HESAP.id])
    }

    @Test
    fun `gonderim surerken gelen degisiklik ardindan gonderilir`(@TempDir a: File) = locaIle { adres ->
        val token = hesapVeProfil(adres)
        var kanca: (() -> Unit)? = null
        // The hook makes a second change while the first send's request is on its way.
        val pc = cihaz(adres, a) { yontem, url, govde, t ->
            kanca?.let { kanca = null; it() }
            apiIstegi(yontem, url, govde, t)
        }
        kanca = {
            pc.depo.favoriDegistir(HESAP.id, "canli:2")
            pc.bulut.degisti(HESAP.id, "favoriler")
        }
        pc.depo.favoriDegistir(HESAP.id, "canli:1")
        pc.bulut.degisti(HESAP.id, "favoriler", hemen = true)
        bitir()
        // The server holds both favourites, so the change made during the first send was sent
        // after it, and no mark is left.
        assertEquals("""["canli:1","canli:2"]""", LocaApi(adres).senkronOku(token, HESAP.id)["favoriler"]?.veri)
        assertFalse("kirli" in pc.defter)
    }

    @Test
    fun `silinen profilin kirli isareti temizlenir`(@TempDir a: File) = locaIle { adres ->
        hesapVeProfil(adres)
        val pc = cihaz(adres, a)
        // degisti without hemen leaves the profile id in senkron.json. Deleting the profile and
        // flushing removes that mark.
        pc.bulut.degisti(HESAP.id, "ayarlar")
        assertTrue(HESAP.id in pc.defter)
        pc.depo.sil(HESAP.id)
        pc.bulut.bekleyenleriGonder().joinAll()
        assertFalse(HESAP.id in pc.defter)
    }

    @Test
    fun `modelde favori eklenip cikarilir, saklanir ve gonderilmek uzere isaretlenir`(@TempDir a: File) = locaIle { adres ->
        hesapVeProfil(adres)
        val m = girisli(adres, a, kayit = false)
        val kanal = Icerik("7", "Kanal 7", null, "1", "http://127.0.0.1:9/7.ts", IcerikTuru.CANLI)
        // The model stores the favourite as "CANLI:7", writes it to disk at once, and records
        // "<profile id>:favoriler" in senkron.json. A second call removes it.
        m.favoriDegistir(HESAP, kanal)
        assertEquals(setOf("CANLI:7"), HesapDeposu(KlasorDeposu(a)).favoriler.value[HESAP.id])
        assertTrue("${HESAP.id}:favoriler" in File(a, "senkron.json").readText())
        m.favoriDegistir(HESAP, kanal)
        assertEquals(emptySet(), HesapDeposu(KlasorDeposu(a)).favoriler.value[HESAP.id])
    }
}
