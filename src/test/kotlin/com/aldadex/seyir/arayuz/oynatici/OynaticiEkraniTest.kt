/*
 * Runs the whole UI (SeyirKoku) against the iptv.py server. It checks that after the channel list
 * opens and closes by key, the arrow keys reach the player again. The steps must run in order:
 * select the profile, wait for the catalogue, start live playback, then set content and press
 * keys. After each key, waitUntil blocks until the model's state flows show the effect.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.aldadex.seyir.KatalogDurumu
import com.aldadex.seyir.KlasorDeposu
import com.aldadex.seyir.SeyirKoku
import com.aldadex.seyir.TaslakSunucu
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.bulut.CihazBilgisi
import com.aldadex.seyir.bulut.LocaApi
import com.aldadex.seyir.veri.CanliBicim
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapDeposu
import com.aldadex.seyir.veri.HesapTuru
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.KatalogKaynagi
import com.aldadex.seyir.veri.KatalogOnbellegi
import java.io.File
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The live player on screen, driven by keys as a remote or keyboard does (needs libVLC). */
@OptIn(ExperimentalTestApi::class)
class OynaticiEkraniTest {
    @TempDir
    lateinit var klasor: File

    @Test
    fun `kanal listesi kapanınca tuşlar yine oynatıcıya gider`() = runComposeUiTest {
        TaslakSunucu("iptv.py").use { iptv ->
            val dosyalar = KlasorDeposu(klasor)
            val model = UygulamaModeli(
                HesapDeposu(dosyalar), KatalogKaynagi(), KatalogOnbellegi(dosyalar),
                CihazBilgisi("deneme", "linux", "kod"), LocaApi("http://127.0.0.1:1"), dosyalar,
            )
            val hesap = Hesap("p1", "Salon", HesapTuru.XTREAM, iptv.adres, "deneme", "1234", "", CanliBicim.TS)
            model.profilSec(hesap)
            // The condition checks guncelleniyor, so a Hazir state with an update still running
            // doesn't end the wait. The live list is read only once the update is over.
            waitUntil(timeoutMillis = 30_000) { (model.katalog.value as? KatalogDurumu.Hazir)?.guncelleniyor == false }
            val katalog = (model.katalog.value as KatalogDurumu.Hazir).katalog
            // Playback starts at index 0 of the live channels. The Down key later is expected to
            // bring up "Loca Haber", the next channel.
            model.icerikSec(hesap, katalog.icerikler.filter { it.tur == IcerikTuru.CANLI }, 0)
            setContent { SeyirKoku(model) }
            // Enter opens the channel list, Enter on its focused row picks that channel and closes it.
            onRoot().performKeyInput { pressKey(Key.Enter) }
            waitUntil(timeoutMillis = 10_000) { model.kanalListesi.value }
            onRoot().performKeyInput { pressKey(Key.Enter) }
            waitUntil(timeoutMillis = 10_000) { !model.kanalListesi.value }
            // The player has the keys again: Down moves on to the next channel.
            onRoot().performKeyInput { pressKey(Key.DirectionDown) }
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Loca Haber")).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
