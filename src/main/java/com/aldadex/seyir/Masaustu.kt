package com.aldadex.seyir

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import coil3.compose.setSingletonImageLoaderFactory
import com.aldadex.seyir.ag.resimYukleyici
import com.aldadex.seyir.arayuz.GuncellemeKatmani
import com.aldadex.seyir.arayuz.GuncellemeYoneticisi
import com.aldadex.seyir.arayuz.SeyirTema
import com.aldadex.seyir.arayuz.oynatici.LocalTamEkran
import com.aldadex.seyir.bulut.CihazBilgisi
import com.aldadex.seyir.bulut.LocaApi
import com.aldadex.seyir.veri.CihazKodu
import com.aldadex.seyir.veri.HesapDeposu
import com.aldadex.seyir.veri.KatalogKaynagi
import com.aldadex.seyir.veri.KatalogOnbellegi
import com.sun.jna.Platform
import java.io.File

/** Masaüstü giriş noktası. */
fun main() = application {
    setSingletonImageLoaderFactory { baglam -> resimYukleyici(baglam) }
    // -Dloca.sunucu=http://127.0.0.1:8080 ile değişir.
    val sunucu = remember { System.getProperty("loca.sunucu") ?: "https://sunucu.example" }
    val api = remember { LocaApi(sunucu) }
    val model = remember {
        // Account, catalog cache and device code all share one folder store.
        val dosyalar = KlasorDeposu(veriKlasoru())
        UygulamaModeli(
            depo = HesapDeposu(dosyalar),
            kaynak = KatalogKaynagi(),
            kayitliListeler = KatalogOnbellegi(dosyalar),
            cihaz = cihazBilgisi(CihazKodu.al(dosyalar)),
            api = api,
            dosyalar = dosyalar,
        )
    }
    val kapsam = rememberCoroutineScope()
    // Güncelleyici yoksa (null) güncelleme yöneticisi de kurulmaz.
    val guncelleme = remember {
        // The update manager uses the same api and server address as the model. Its scope belongs
        // to the application composition, so its work is cancelled when the application leaves.
        masaustuGuncelleyici()?.let { GuncellemeYoneticisi(api, it, sunucu, kapsam) }
    }
    // This is keyed on the remembered instance, so the check runs once at start. Nothing runs when
    // it is null.
    LaunchedEffect(guncelleme) { guncelleme?.kontrolEt() }
    val pencere = rememberWindowState(width = 1280.dp, height = 800.dp)
    // Tam ekran denetimi pencereye doğrudan köprülüdür (bkz. PencereTamEkrani).
    val pencereTamEkrani = remember(pencere) { PencereTamEkrani(pencere) }
    val tamEkran = pencereTamEkrani.denetim
    // Pencere kapanışı: önce pencere görünmez olur, model kapanış işini
    // bitirir, en son uygulama kapanır.
    var kapaniyor by remember { mutableStateOf(false) }
    // İkon — sadece bu pencereye verilir.
    val pencereSimgesi = painterResource("loca.png")
    Window(
        onCloseRequest = { kapaniyor = true },
        state = pencere,
        title = "Loca",
        icon = pencereSimgesi,
        onPreviewKeyEvent = { olay ->
            if (olay.type == KeyEventType.KeyDown && olay.key == Key.Escape) {
                // Returning true consumes Escape. Only the first matching step runs, so a single
                // press never both postpones the update and leaves full screen.
                when {
                    // Öncelik: önce güncelleme ertelenir, sonra tam ekrandan
                    // çıkılır, en son geri gidilir.
                    guncelleme?.ertele() == true -> true
                    tamEkran.acik() -> {
                        tamEkran.ayarla(false)
                        true
                    }

                    else -> model.geri()
                }
            } else {
                // Other keys and Escape key-up return false so they still reach the content.
                false
            }
        },
    ) {
        // Pencere nesnesi burada hazır.
        pencereTamEkrani.setPencere(window)
        if (kapaniyor) {
            // The order matters. Hiding the window first makes it disappear at once while the
            // model's closing work runs, and exitApplication comes last so that work is not cut
            // off. Keyed on Unit, this runs once per close request.
            LaunchedEffect(Unit) {
                window.isVisible = false
                model.kapanirken()
                exitApplication()
            }
        } else {
            // Tam ekran denetimi bu ağaçta sağlanır.
            CompositionLocalProvider(LocalTamEkran provides tamEkran) {
                SeyirTema {
                    // Güncelleme katmanı kökte, tüm içeriğin üstündedir.
                    GuncellemeKatmani(guncelleme) {
                        SeyirKoku(model)
                    }
                }
            }
        }
    }
}

/** Uygulamanın yerel dosyalarının klasörü: kullanıcının ev klasöründe ".loca". */
fun veriKlasoru(): File = File(System.getProperty("user.home"), ".loca")

/** Bu bilgisayarın adı ve platformu; Linux'ta ve diğerlerinde "linux". */
fun cihazBilgisi(kod: String): CihazBilgisi = CihazBilgisi(
    ad = System.getenv("COMPUTERNAME") ?: "${System.getProperty("user.name")} · ${System.getProperty("os.name")}",
    platform = when {
        Platform.isWindows() -> "windows"
        Platform.isMac() -> "mac"
        else -> "linux"
    },
    kod = kod,
)

/** Masaüstü hiçbir zaman TV değildir. */
fun tvMi(): Boolean = false
