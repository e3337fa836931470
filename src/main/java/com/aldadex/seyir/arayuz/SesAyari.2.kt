package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.arayuz.oynatici.VideoMotoru
import com.aldadex.seyir.arayuz.oynatici.rememberSesCikisKanalSayisi
import com.aldadex.seyir.veri.Hesap

// Ses dili, altyazi ve ses cikisi secimlerini gosteren sag yan panel;
// panelin disindaki bos alana dokunus paneli kapatir.
@Composable
fun SesPaneli(
    model: UygulamaModeli,
    hesap: Hesap,
    motor: VideoMotoru,
    modifier: Modifier = Modifier,
) {
    val ayar by model.cihazAyarlari.collectAsState()
    val parcalar by motor.parcalar.collectAsState()

    // Ses cikisi secenegi yalniz kanal sayisi bilindiginde (null degilse) gosterilir.
    val kanalSayisi = rememberSesCikisKanalSayisi()

    // Acilista odak secili ses parcasinin satirina verilir.
    val ilkOdak = remember { FocusRequester() }
    // requestFocus throws when the requester is attached to no row, as with an empty audio list;
    // runCatching keeps the panel open in that case.
    LaunchedEffect(Unit) { runCatching { ilkOdak.requestFocus() } }

    // Bos alana dokunus paneli kapatir.
    val panelDokunus = remember(model) {
        // Remembered by model so the same handler instance is reused across recompositions rather
        // than rebuilt on each pass.
        PointerInputEventHandler { detectTapGestures { model.sesPaneliAc(false) } }
    }
    Box(
        modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .pointerInput(Unit, panelDokunus),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Panelin icindeki dokunuslar tuketilir; alttaki kapaticiya ulasmaz.
        val tutucu = remember { PointerInputEventHandler { detectTapGestures { } } }
        // The outer padding sits outside the tap catcher, so taps in that 48/32 dp margin still
        // reach the closing handler; the inner 16 dp padding is inside it.
        Column(
            Modifier
                .widthIn(max = 420.dp)
                .padding(horizontal = 48.dp, vertical = 32.dp)
                .background(zemin, RoundedCornerShape(16.dp))
                .border(1.dp, yuzeyAcik, RoundedCornerShape(16.dp))
                .pointerInput(Unit, tutucu)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("Ayarlar", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

            Baslik("Dil")
            if (parcalar.ses.isEmpty()) {
                // Cihazin cozemedigi ses bicimleri varsa bu acikca soylenir.
                Text(
                    if (parcalar.cozulemeyenSes.isNotEmpty())
                        "Bu yayının sesi (${parcalar.cozulemeyenSes.joinToString()}) bu cihazda çözülemiyor; ses gelmeyebilir. Dolby destekli TV kutusunda ya da ses sistemine bağlı cihazda çalar."
                    else
                        "Yayın açılınca diller burada görünür.",
                    color = if (parcalar.cozulemeyenSes.isNotEmpty()) hataRengi else soluk,
                    fontSize = 13.sp,
                )
            }
            // indexOfFirst gives -1 when no audio track is marked selected, so focus falls back to
            // the first row instead.
            val seciliSes = parcalar.ses.indexOfFirst { it.secili }.coerceAtLeast(0)
            // Remembered callbacks in this loop are matched by call position; keying on parca
            // keeps a changed list from reusing a lambda bound to an old track id.
            parcalar.ses.forEachIndexed { sira, parca ->
                SecenekSatiri(
                    ad = parca.ad,
                    secili = parca.secili,
                    odak = if (sira == seciliSes) Modifier.focusRequester(ilkOdak) else Modifier,
                    onSec = remember(motor, parca, model, hesap) {
                        {
                            // The track switches even when parca.dil is null; only then is the
                            // saved language left unchanged.
                            motor.sesParcasiSec(parca.id)
                            // Secilen dil profil ayarlarina kaydedilir.
                            parca.dil?.let { dil -> model.ayarGuncelle(hesap) { it.copy(sesDili = dil) } }
                        }
                    },
                )
            }
            // Tek dil varsa bu ayrica belirtilir.
            if (parcalar.ses.size == 1) {
                Text("Bu yayında tek dil var.", color = soluk, fontSize = 12.sp)
            }

            // Altyazi parcasi yoksa bolum hic gosterilmez.
            if (parcalar.altyazi.isNotEmpty()) {
                Baslik("Altyazı")
                // Off counts as selected whenever no subtitle track is selected.
                val kapali = parcalar.altyazi.none { it.secili }
                SecenekSatiri(
                    ad = "Kapalı",
                    secili = kapali,
                    odak = Modifier,
                    onSec = remember(motor, model, hesap) {
                        {
                            // Clearing both the player track and the saved subtitle language keeps
                            // subtitles off for this profile.
                            motor.altyaziSec(null)
                            model.ayarGuncelle(hesap) { it.copy(altyaziDili = null) }
                        }
                    },
                )
                parcalar.altyazi.forEach { parca ->
                    SecenekSatiri(
                        ad = parca.ad,
                        secili = parca.secili,
                        odak = Modifier,
                        onSec = remember(motor, parca, model, hesap) {
                            {
                                motor.altyaziSec(parca.id)
                                // A track with a null language saves the same preference as
                                // choosing Off.
                                model.ayarGuncelle(hesap) { it.copy(altyaziDili = parca.dil) }
                            }
                        },
                    )
                }
            }

            if (kanalSayisi != null) {
                Baslik("Ses çıkışı")
                SesSecenekleri(
                    cikis = ayar.sesCikisi,
                    kanalSayisi = kanalSayisi,
                    stereo = true,
                    kapali = false,
                    onSec = remember(model) { { cikis -> model.sesCikisiGuncelle(cikis) } },
                )
                Text(
                    "Ses bozuk ya da çok yüksekse Stereo.",
                    color = soluk,
                    fontSize = 12.sp,
                )
            }

            Text("Kapatmak: GERİ", color = soluk, fontSize = 12.sp)
        }
    }
}
