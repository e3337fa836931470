package com.aldadex.seyir

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import coil3.compose.setSingletonImageLoaderFactory
import com.aldadex.seyir.ag.resimYukleyici
import com.aldadex.seyir.arayuz.SeyirTema
import com.aldadex.seyir.bulut.LocaApi
import com.aldadex.seyir.veri.CanliBicim
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapDeposu
import com.aldadex.seyir.veri.HesapTuru
import com.aldadex.seyir.veri.KatalogKaynagi
import com.aldadex.seyir.veri.KatalogOnbellegi
import com.aldadex.seyir.bulut.CihazBilgisi
import kotlinx.coroutines.delay
import java.io.File
import kotlin.test.Test

// TEMPORARY manual harness (helper "ana"): deleted after the trial.
class GeciciAnaDenemeTest {
    @Test
    fun deneme() {
        if (System.getenv("ANA_DENEME") == null) return
        TaslakSunucu("doh.py").use { doh ->
        TaslakSunucu("iptv.py").use { iptv ->
        TaslakSunucu("loca.py").use { loca ->
            System.setProperty("loca.doh", doh.adres + "/dns-query")
            val dosyalar = KlasorDeposu(File("/tmp/ana-deneme/veri").apply { mkdirs() })
            val model = UygulamaModeli(
                HesapDeposu(dosyalar), KatalogKaynagi(), KatalogOnbellegi(dosyalar),
                CihazBilgisi("deneme", "linux", "kod1"), LocaApi(loca.adres), dosyalar,
            )
            val hesap = Hesap("p1", "Deneme", HesapTuru.XTREAM, iptv.adres, "deneme", "1234", "", CanliBicim.TS)
            application {
                setSingletonImageLoaderFactory { resimYukleyici(it) }
                Window(onCloseRequest = ::exitApplication, state = rememberWindowState(width = 1280.dp, height = 800.dp), title = "Loca",
                    onPreviewKeyEvent = { if (it.type == KeyEventType.KeyDown && it.key == Key.Escape) model.geri() else false }) {
                    LaunchedEffect(Unit) {
                        model.profilSec(hesap)
                        delay(System.getenv("ANA_DENEME")!!.toLong() * 1000)
                        exitApplication()
                    }
                    SeyirTema { SeyirKoku(model) }
                }
            }
        } } }
    }
}
