/*
 * Plays one episode through UygulamaModeli, saves its progress, then reads the watched share under
 * the key DiziDetayEkrani uses for episode rows. runBlocking on Dispatchers.Main runs the model on
 * the app's main thread. Files go to a JUnit temp folder.
 */
package com.aldadex.seyir.arayuz

import com.aldadex.seyir.Ekran
import com.aldadex.seyir.KlasorDeposu
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.bulut.CihazBilgisi
import com.aldadex.seyir.bulut.LocaApi
import com.aldadex.seyir.veri.Bolum
import com.aldadex.seyir.veri.CanliBicim
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapDeposu
import com.aldadex.seyir.veri.HesapTuru
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.IzlemeGecmisi
import com.aldadex.seyir.veri.KatalogKaynagi
import com.aldadex.seyir.veri.KatalogOnbellegi
import java.io.File
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DiziDetayEkraniTest {
    @TempDir
    lateinit var klasor: File

    @Test
    fun `oynatılan bölümün izlenme payı bölüm satırının anahtarıyla okunur`() = runBlocking(Dispatchers.Main) {
        val dosyalar = KlasorDeposu(klasor)
        // Nothing listens on port 1, so the cloud calls fail at once without leaving the machine.
        val model = UygulamaModeli(
            HesapDeposu(dosyalar), KatalogKaynagi(), KatalogOnbellegi(dosyalar),
            CihazBilgisi("deneme", "linux", "kod"), LocaApi("http://127.0.0.1:1"), dosyalar,
        )
        val hesap = Hesap("p1", "Salon", HesapTuru.XTREAM, "http://127.0.0.1:1", "u", "s", "", CanliBicim.TS)
        val dizi = Icerik("301", "Ihlamur Sokağı", null, "20", "", IcerikTuru.DIZI)
        val bolum = Bolum("3011", 1, "Taşınma", "http://127.0.0.1:1/3011.mp4", null)
        // Playing the episode switches the screen to Ekran.Oynatici. The single item in its list
        // is what progress is saved against, not the raw Bolum.
        model.bolumOynat(hesap, dizi, listOf(bolum), 0)
        val oynatilan = (model.ekran.value as Ekran.Oynatici).liste.single()
        // 120 000 of 200 000 ms watched gives 120000 / 200000 = 0.6, the share the assertion
        // expects.
        model.ilerlemeKaydet(hesap, oynatilan, 120_000, 200_000)
        // DiziDetayEkrani reads each episode row's share as oranlar["bolum-<id>"].
        val oranlar = IzlemeGecmisi.izlenmeOranlari(model.gecmis.value[hesap.id].orEmpty())
        assertEquals(0.6f, oranlar["bolum-${bolum.id}"])
    }
}
