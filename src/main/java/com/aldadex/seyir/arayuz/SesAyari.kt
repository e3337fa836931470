/*
 * Builds the Compose settings UI: a radio list of audio outputs, an in-player side panel for audio
 * track, subtitle and output, and a full device settings screen. SesPaneli reads tracks from
 * motor.parcalar and device settings from model.cihazAyarlari through collectAsState, so every
 * emission redraws the rows. Each choice goes out through a callback: track changes go to the
 * engine, and preferences go to the model. The audio output section appears only when
 * rememberSesCikisKanalSayisi returns a non-null count. Each screen asks for initial focus once,
 * through a FocusRequester that is attached only to the currently selected row.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.veri.SesCikisi
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.arayuz.oynatici.VideoMotoru
import com.aldadex.seyir.arayuz.oynatici.rememberSesCikisKanalSayisi
import com.aldadex.seyir.veri.Hesap
import androidx.compose.material3.TextButton
import androidx.compose.material3.Switch
import androidx.compose.material3.OutlinedTextField
import androidx.compose.ui.text.style.TextOverflow
import com.aldadex.seyir.veri.HAZIR_KULLANICI_ARACILARI
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.aldadex.seyir.veri.CihazAyarlari
import com.aldadex.seyir.veri.Parcalar
import com.aldadex.seyir.veri.Parca
import com.aldadex.seyir.veri.ProfilAyarlari

/**
 * This is the upper bound for custom user-agent text; kullaniciAracisiDegisti(MutableState,
 * String) keeps only the first 300 characters, so a 350-character entry is stored as its first
 * 300.
 */
private const val KULLANICI_ARACISI_AZAMI = 300

/**
 * Ses çıkışı seçeneklerini seçilebilir satırlar olarak listeler.
 *
 * [kompakt]: küçük satırlar; açıklama yalnız odaktaki satırda gösterilir.
 */
@Composable
fun SesSecenekleri(
    secili: SesCikisi,
    kanalSayisi: Int,
    kompakt: Boolean = false,
    odakIste: Boolean = true,
    onSec: (SesCikisi) -> Unit,
) {
    // odakIste verilirse seçili satır ilk açılışta odak ister.
    val ilkOdak = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the list enters composition, not on every recomposition.
    // runCatching keeps a failing requestFocus, for example when the requester is not attached to
    // any node, from breaking the composition.
    LaunchedEffect(Unit) { if (odakIste) runCatching { ilkOdak.requestFocus() } }
    // Compact mode tightens both the gap between rows and the row padding, from 10.dp to 6.dp.
    Column(verticalArrangement = Arrangement.spacedBy(if (kompakt) 6.dp else 10.dp)) {
        // Rows follow the enum's declaration order. Because that order is fixed, each remembered
        // odakta state stays with the same option across recompositions.
        SesCikisi.entries.forEach { secenek ->
            var odakta by remember { mutableStateOf(false) }
            // OTOMATİK, kanal sayısına göre o an uygulanacak çıkışı da gösterir.
            val baslik = when {
                // Only OTOMATIK gets a suffix, and it is recomputed from kanalSayisi on every
                // recomposition. For a count of 6 the label reads "<OTOMATIK title> (şu an: <title
                // of uygulanacak(6)>)".
                secenek == SesCikisi.OTOMATIK ->
                    secenek.baslik + " (şu an: ${secenek.uygulanacak(kanalSayisi).baslik})"
                else -> secenek.baslik
            }
            // The focusRequester is added only for the selected row, so ilkOdak targets it.
            // onFocusChanged sits before clickable, so it observes the focus of the clickable,
            // which is this row's focus target. Padding comes last, so the whole padded area is
            // clickable.
            Row(
                modifier = (if (secenek == secili) Modifier.focusRequester(ilkOdak) else Modifier).fillMaxWidth()
                    .odakVurgusu(RoundedCornerShape(12.dp), 1.02f).onFocusChanged {
                        // This flag is what lets compact mode reveal the description for the
                        // focused row only.
                        odakta = it.isFocused
                    }
                    .background(
                        if (secenek == secili) yuzeyAcik else yuzey,
                        RoundedCornerShape(12.dp))
                    .clickable { onSec(secenek) }
                    .padding(horizontal = 12.dp, vertical = if (kompakt) 6.dp else 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With onClick = null the radio button is display only. Selection goes through the
                // row's clickable, so the row stays a single focus and click target.
                RadioButton(
                    selected = secenek == secili,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(selectedColor = vurgu),
                )
                Spacer(Modifier.width(10.dp))
                // The title and description stack inside a Column, so the description appears
                // directly under the title when shown.
                Column {
                    Text(baslik, fontWeight = FontWeight.SemiBold)
                    // In normal mode every description is shown. In compact mode only the focused
                    // row's description is shown, which keeps the side panel short.
                    if (!kompakt || odakta) {
                        Text(
                            secenek.aciklama,
                            color = soluk,
                            fontSize = 13.sp,
                        )
                    }
                }
            }
        }
    }
}

// Ses dili, altyazi ve ses cikisi secimlerini gosteren sag yan panel;
// panelin disindaki bos alana dokunus paneli kapatir.
@Composable
fun SesPaneli(
    model: UygulamaModeli,
    hesap: Hesap,
    motor: VideoMotoru,
    modifier: Modifier = Modifier,
) {
    // Device settings supply the selected audio output, ayar.sesCikisi.
    val ayar by model.cihazAyarlari.collectAsState()
    // Track lists and their selection flags come from the engine, so a track switch in motor
    // redraws this panel.
    val parcalar by motor.parcalar.collectAsState()

    // Ses cikisi secenegi yalniz kanal sayisi bilindiginde (null degilse) gosterilir.
    val kanalSayisi = rememberSesCikisKanalSayisi()

    // Acilista odak secili ses parcasinin satirina verilir.
    val ilkOdak = remember { FocusRequester() }
    // Focus is attached to the row at index seciliSes. If there are no audio tracks, no row
    // carries the requester and runCatching absorbs the failed request.
    LaunchedEffect(Unit) { runCatching { ilkOdak.requestFocus() } }

    // Bos alana dokunus paneli kapatir.
    val panelDokunus = remember(model) {
        // remember(model) keeps one handler instance across recompositions. Any tap on the dimmed
        // backdrop closes the panel through model.sesPaneliAc(false).
        PointerInputEventHandler { detectTapGestures { model.sesPaneliAc(false) } }
    }
    // The dark backdrop fills the screen and receives the closing taps. The panel itself is
    // aligned to the right-centre.
    Box(
        modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .pointerInput(Unit, panelDokunus),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Panelin icindeki dokunuslar tuketilir; alttaki kapaticiya ulasmaz.
        val tutucu = remember { PointerInputEventHandler { detectTapGestures { } } }
        // The outer padding comes before the background, so it becomes margin outside the rounded
        // panel. The inner padding(16.dp) comes after verticalScroll, so it pads the scrolled
        // content. pointerInput(tutucu) covers the whole panel.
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
            // The panel title is fixed and does not depend on track state.
            Text("Ayarlar", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)

            // The language section always renders. When there are no tracks it shows an
            // explanation instead of rows.
            Baslik("Dil")
            // When there is no audio track, the message depends on cozulemeyenSes. A non-empty
            // list is shown joined with ", " in the error colour. An empty list gives a neutral
            // hint that the languages appear once playback starts.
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
            // This is the index of the first selected track. coerceAtLeast(0) turns -1 into 0. For
            // example, [a, b*, c] gives 1, and a list with no selection gives 0, so the first row
            // gets focus.
            val seciliSes = parcalar.ses.indexOfFirst { it.secili }.coerceAtLeast(0)
            // Each track row has its own remembered onSec, keyed by the track, so a changed track
            // object rebuilds its callback.
            parcalar.ses.forEachIndexed { sira, parca ->
                SecenekSatiri(
                    ad = parca.ad,
                    secili = parca.secili,
                    odak = if (sira == seciliSes) Modifier.focusRequester(ilkOdak) else Modifier,
                    onSec = remember(motor, parca, model, hesap) {
                        {
                            // The engine switches tracks first. The language is saved to the
                            // profile only when parca.dil is non-null, so a track without a
                            // language plays but leaves sesDili unchanged.
                            motor.sesParcasiSec(parca.id)
                            // Secilen dil profil ayarlarina kaydedilir.
                            parca.dil?.let { dil -> model.ayarGuncelle(hesap) { it.copy(sesDili = dil) } }
                        }
                    },
                )
            }
            // Tek dil varsa bu ayrica belirtilir.
            if (parcalar.ses.size == 1) {
                // This is shown only for exactly one track. Zero tracks are already explained by
                // the message above.
                Text("Bu yayında tek dil var.", color = soluk, fontSize = 12.sp)
            }

            // Altyazi parcasi yoksa bolum hic gosterilmez.
            if (parcalar.altyazi.isNotEmpty()) {
                // The subtitle header and rows appear only inside this non-empty branch.
                Baslik("Altyazı")
                // "Kapalı" shows as selected exactly when no subtitle track has its secili flag
                // set.
                val kapali = parcalar.altyazi.none { it.secili }
                // The "Kapalı" row gets no focus modifier, so initial focus stays on the audio
                // track row.
                SecenekSatiri(
                    ad = "Kapalı",
                    secili = kapali,
                    odak = Modifier,
                    onSec = remember(motor, model, hesap) {
                        {
                            // Passing null to the engine turns subtitles off, and the next line
                            // clears the saved subtitle language to match.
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
                                // The track's dil is saved even when it is null. In that case the
                                // saved preference is cleared just as it is by "Kapalı".
                                motor.altyaziSec(parca.id)
                                model.ayarGuncelle(hesap) { it.copy(altyaziDili = parca.dil) }
                            }
                        },
                    )
                }
            }

            // Without a known channel count, SesSecenekleri cannot compute the OTOMATIK suffix, so
            // the whole section is left out.
            if (kanalSayisi != null) {
                Baslik("Ses çıkışı")
                // odakIste = false stops this list from taking the initial focus that belongs to
                // the audio track row. kompakt = true hides descriptions except on the focused
                // row.
                SesSecenekleri(
                    secili = ayar.sesCikisi,
                    kanalSayisi = kanalSayisi,
                    kompakt = true,
                    odakIste = false,
                    onSec = remember(model) { { cikis -> model.sesCikisiSec(cikis) } },
                )
                // This hint is shown only together with the output options.
                Text(
                    "Ses bozuk ya da çok yüksekse Stereo.",
                    color = soluk,
                    fontSize = 12.sp,
                )
            }

            // This is the closing hint. A tap on the backdrop also closes the panel.
            Text("Kapatmak: GERİ", color = soluk, fontSize = 12.sp)
        }
    }
}

// This part of the settings screen holds the section title and a single
// selectable option row. It uses the theme colours and the odakVurgusu
// modifier declared in the theme file.

@Composable
private fun Baslik(metin: String) {
    // The top padding adds to the column's spacedBy gap, so section titles stand slightly apart
    // from the rows above them.
    Text(
        metin,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 6.dp)
    )
}

/** Odak vurgulu, seçili hali vurgulu seçenek satırı. */
@Composable
private fun SecenekSatiri(
    ad: String,
    secili: Boolean,
    odak: Modifier,
    onSec: () -> Unit
) {
    // The caller's odak modifier comes first, so a focusRequester it carries attaches to this
    // row's clickable. There is no onFocusChanged, because these rows have no description to
    // reveal.
    Row(
        odak.fillMaxWidth()
            .odakVurgusu(RoundedCornerShape(12.dp), 1.02f)
            .background(if (secili) yuzeyAcik else yuzey, RoundedCornerShape(12.dp))
            .clickable(onClick = onSec)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onClick = null leaves selection to the row's clickable, as in SesSecenekleri.
        RadioButton(
            selected = secili,
            onClick = null,
            colors = RadioButtonDefaults.colors(selectedColor = vurgu)
        )
        // This keeps a fixed gap between the radio button and the label.
        Spacer(Modifier.width(10.dp))
        // Weight marks the selection a second time, alongside the background colour.
        Text(
            ad,
            fontWeight = if (secili) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

/**
 * The model's setters store the choice and apply it (secure DNS and the user agent take effect at
 * once). The three helpers below do the same.
 */
private fun sesCikisiSecildi(model: UygulamaModeli, cikis: SesCikisi) {
    // The choice is passed through unchanged. AyarlarEkrani's remembered lambda calls this helper.
    model.sesCikisiSec(cikis)
}

/**
 * This passes the switch value straight to the model.
 */
private fun yayinAkisiDegisti(model: UygulamaModeli, acik: Boolean) {
    model.yayinAkisiSec(acik)
}

/**
 * This passes the switch value straight to the model.
 */
private fun guvenliDnsDegisti(model: UygulamaModeli, acik: Boolean) {
    model.guvenliDnsSec(acik)
}

/**
 * A null choice is forwarded as is; KullaniciAracisiAyari uses null for the default identity.
 */
private fun kullaniciAracisiDegisti(model: UygulamaModeli, secim: String?) {
    model.kullaniciAracisiSec(secim)
}

/**
 * Cihaz ayarları ekranı: ses çıkışı, güvenli DNS, yayın akışı, kullanıcı
 * aracısı ve açık kaynak bileşen bilgisi.
 */
@Composable
fun AyarlarEkrani(model: UygulamaModeli) {
    // The switches and radio rows on this screen are redrawn whenever cihazAyarlari emits.
    val ayar by model.cihazAyarlari.collectAsState()
    // A null count hides the audio output section below.
    val kanalSayisi = rememberSesCikisKanalSayisi()
    // The screen background fills everything, while the content column is centred at the top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(zemin),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The width is capped at 560.dp. The padding is placed after verticalScroll, so it scrolls
        // along with the content.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                "Ayarlar",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            Text("Bu ayarlar yalnızca bu cihaz için geçerli.", color = soluk)

            // Ses çıkışı bölümü yalnızca kanal sayısı bilindiğinde gösterilir.
            if (kanalSayisi != null) {
                Text("Ses çıkışı", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // With the defaults kompakt = false and odakIste = true, every description is
                // shown and the selected output row takes the initial focus on this screen.
                SesSecenekleri(
                    secili = ayar.sesCikisi,
                    kanalSayisi = kanalSayisi,
                    onSec = remember(model) { { cikis -> sesCikisiSecildi(model, cikis) } },
                )
                // With kanalSayisi 2 the text reads "…: 2 kanal (stereo).". With 6 it reads "…: 6
                // kanal.". Any count of 2 or less gets the stereo suffix.
                Text(
                    "Bağlı hoparlör düzeni: $kanalSayisi kanal" +
                        (if (kanalSayisi <= 2) " (stereo)" else "") +
                        ". İzlerken de değiştirebilirsin: oynatıcıdaki ⚙ Ayarlar simgesi; kumandada film/dizide " +
                        "AŞAĞI ile alt çubuğa inip ⚙, canlı yayında SAĞ ya da SOL.",
                    color = soluk,
                    fontSize = 13.sp,
                )
            }

            // The current value comes from device settings, and the toggle goes through
            // guvenliDnsDegisti.
            GuvenliDnsAyari(
                acik = ayar.guvenliDns,
                onDegis = remember(model) { { acik -> guvenliDnsDegisti(model, acik) } },
            )

            val yayinAkisi = ayar.yayinAkisi
            // Only emptiness is checked here. Any element means the guide was switched off during
            // this session.
            val yayinAkisiKapali by model.yayinAkisiKapali.collectAsState()
            // The notice inside YayinAkisiAyari appears only when the setting is still on and the
            // session list is non-empty.
            YayinAkisiAyari(
                acik = yayinAkisi,
                oturumdaKapandi = yayinAkisiKapali.isNotEmpty(),
                onDegis = remember(model) { { acik -> yayinAkisiDegisti(model, acik) } },
            )

            // The selected identity can be null, a preset, or custom text.
            KullaniciAracisiAyari(
                secili = ayar.kullaniciAracisi,
                onSec = remember(model) { { secim -> kullaniciAracisiDegisti(model, secim) } },
            )

            Text(
                "Açık kaynak bileşenler",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "FFmpeg (Android ses çözücü) ve VLC/libVLC (Windows oynatıcı): GNU LGPL 2.1+. " +
                    "Media3/ExoPlayer: Apache 2.0. Kaynak kodu, derleme betiği ve lisans metinleri: " +
                    "belgeler.example/acik-kaynak",
                color = soluk,
                fontSize = 13.sp,
            )

            // The back button calls model.geri directly and is highlighted when focused.
            TextButton(onClick = model::geri, modifier = Modifier.odakVurgusu()) { Text("Geri") }
        }
    }
}

// Settings row for the now/next programme guide on live channels: a titled
// switch, its explanation and a notice when it was turned off for this session.
@Composable
private fun YayinAkisiAyari(
    acik: Boolean,
    oturumdaKapandi: Boolean,
    onDegis: (Boolean) -> Unit,
) {
    Text(
        text = "Yayın akışı",
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium,
    )
    // The whole row toggles the value by sending !acik. The Switch has onCheckedChange = null, so
    // it only displays the state and the row stays the single focus target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .odakVurgusu(RoundedCornerShape(10.dp))
            .clickable { onDegis(!acik) }
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (acik) "Açık" else "Kapalı",
            modifier = Modifier.weight(1f),
        )
        Switch(checked = acik, onCheckedChange = null)
    }
    Text(
        text = "Canlı kanallarda şu an ve sonra ne olduğu (sağlayıcı " +
            "veriyorsa). Yalnızca ekranda duran kanal için istenir; " +
            "sağlayıcı yavaş yanıt verirse kendiliğinden kapanır, " +
            "uygulama yavaşlamaz.",
        color = soluk,
        fontSize = 13.sp,
    )
    // The warning needs both conditions. If the user has turned the guide off, the session
    // shutdown is not mentioned.
    if (acik && oturumdaKapandi) {
        Text(
            text = "Sağlayıcı yayın akışını yavaş verdiği için bu açılışta kapatıldı.",
            color = vurgu,
            fontSize = 13.sp,
        )
    }
}

// Secure DNS setting: a title, a clickable row with a label and a switch, and an explanatory note.
@Composable private fun GuvenliDnsAyari(acik: Boolean, onDegis: (Boolean) -> Unit) {
    Text("Güvenli DNS", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    // This uses the same pattern as the programme guide row: the row flips the value, and the
    // switch only shows it.
    Row(
        Modifier.fillMaxWidth()
            .odakVurgusu(RoundedCornerShape(10.dp))
            .clickable { onDegis(!acik) }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(if (acik) "Açık" else "Kapalı", modifier = Modifier.weight(1f))
        Switch(checked = acik, onCheckedChange = null)
    }
    Text(
        "IPTV sunucusunun adresi şifreli DNS (Cloudflare, Google) ile bulunur. " +
            "İnternet sağlayıcısının DNS'i sunucuya ulaşmayı engelliyorsa açık kalmalı. " +
            "Görüntü yine doğrudan IPTV sunucusundan gelir; hız değişmez.",
        color = soluk,
        fontSize = 13.sp,
    )
}

// Oynatıcının kullanıcı aracısını seçme. null = varsayılan kimlik.
@Composable
private fun KullaniciAracisiAyari(secili: String?, onSec: (String?) -> Unit) {
    Text("Oynatıcı kimliği (kullanıcı aracısı)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Text(
        "Kanallar açılmıyor ya da yavaşsa sağlayıcının tanıdığı bir kimlik seçin (çoğu sağlayıcıda MAG en iyisi).",
        color = soluk,
        fontSize = 13.sp
    )
    // null is placed first as the default identity, followed by the presets in their listed order.
    val secenekler = listOf<String?>(null) + HAZIR_KULLANICI_ARACILARI
    secenekler.forEach { deger ->
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .odakVurgusu(RoundedCornerShape(10.dp))
                .clickable { onSec(deger) }
                .padding(vertical = 2.dp)
        ) {
            // Selection is by equality, so a custom value that matches no preset leaves every
            // radio unselected.
            RadioButton(selected = secili == deger, onClick = null)
            // A null value shows the default label. Long presets are cut to one line with an
            // ellipsis.
            Text(
                deger ?: "Varsayılan (Loca)",
                modifier = Modifier.weight(1f),
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
    // Hazır listede olmayan seçili değer özel alana yazılır.
    var ozel by remember(secili) { mutableStateOf(secili?.takeIf { it !in HAZIR_KULLANICI_ARACILARI } ?: "") }
    // This is the custom identity editor: a text field plus an apply button on one row.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Typing only changes local state; nothing is applied until "Kullan" is pressed. Because
        // ozel is remembered with secili as the key, choosing a preset resets the field to empty,
        // and choosing a custom value shows that value.
        OutlinedTextField(
            value = ozel,
            onValueChange = { ozel = it },
            modifier = Modifier.weight(1f),
            label = { Text("Özel kimlik") },
            singleLine = true
        )
        // The button is disabled for empty or whitespace-only text. The text is otherwise passed
        // unchanged, without trimming or a length cap.
        TextButton(
            onClick = { onSec(ozel) },
            modifier = Modifier.odakVurgusu(),
            enabled = ozel.isNotBlank()
        ) { Text("Kullan") }
    }
}

/* -------------------- Ses seçenekleri paneli -------------------- */

// Odak değiştiğinde satırın odak durumunu günceller.
private fun sesSecenekleriOdakDegisti(odakta: MutableState<Boolean>, durum: FocusState) {
    // This forwards only isFocused, so a row counts as focused for exactly as long as FocusState
    // reports it.
    sesSecenekleriOdakYaz(odakta, durum.isFocused)
}

/**
 * This reads the row's focus flag from the state holder.
 */
private fun sesSecenekleriOdakOku(odakta: MutableState<Boolean>): Boolean = odakta.value

private fun sesSecenekleriOdakYaz(odakta: MutableState<Boolean>, deger: Boolean) {
    // Writing the value triggers recomposition of any reader of this state.
    odakta.value = deger
}

/**
 * This returns a copy with only sesDili replaced, the same change SesPaneli applies inline.
 */
private fun sesPaneliDilDegisti(dil: String, ayar: ProfilAyarlari): ProfilAyarlari = ayar.copy(sesDili = dil)

// Parçadan alınan dil tercihini sıfırlar.
private fun sesPaneliVarsayilanaDon(ayar: ProfilAyarlari): ProfilAyarlari = ayar.copy(altyaziDili = null)

/**
 * A track with a null dil yields altyaziDili = null, the same result as sesPaneliVarsayilanaDon.
 */
private fun sesPaneliParcaDiliniUygula(parca: Parca, ayar: ProfilAyarlari): ProfilAyarlari = ayar.copy(altyaziDili = parca.dil)

private fun sesPaneliCikisiSec(model: UygulamaModeli, cikis: SesCikisi) {
    // The output choice is forwarded to the model unchanged.
    model.sesCikisiSec(cikis)
}

/**
 * This is a plain read of the current snapshot; it does not subscribe the caller.
 */
private fun sesPaneliAyarOku(ayar: State<CihazAyarlari>): CihazAyarlari = ayar.value

/**
 * This returns the current track snapshot held by the state.
 */
private fun sesPaneliParcalarOku(parcalar: State<Parcalar>): Parcalar = parcalar.value

private fun ayarlarEkraniCikisiSec(model: UygulamaModeli, cikis: SesCikisi) {
    // The output choice is forwarded to the model unchanged.
    model.sesCikisiSec(cikis)
}

private fun ayarlarEkraniGuvenliDnsSec(model: UygulamaModeli, acik: Boolean) {
    // The switch value is forwarded to the model unchanged.
    model.guvenliDnsSec(acik)
}

private fun ayarlarEkraniYayinAkisiSec(model: UygulamaModeli, acik: Boolean) {
    // The switch value is forwarded to the model unchanged.
    model.yayinAkisiSec(acik)
}

private fun ayarlarEkraniKullaniciAracisiSec(model: UygulamaModeli, secim: String) {
    // This accepts only non-null text, so the default identity cannot be chosen through it.
    model.kullaniciAracisiSec(secim)
}

/**
 * This returns the current device settings snapshot.
 */
private fun ayarlarEkraniAyarOku(ayar: State<CihazAyarlari>): CihazAyarlari = ayar.value

/** Özel kullanıcı aracısı metni en fazla 300 karakterle sınırlanır. */
private fun kullaniciAracisiDegisti(ozel: MutableState<String>, metin: String) {
    // take keeps at most KULLANICI_ARACISI_AZAMI characters. Shorter text is stored unchanged, and
    // 301 characters become 300.
    kullaniciAracisiYaz(ozel, metin.take(KULLANICI_ARACISI_AZAMI))
}

/**
 * This returns the current custom text.
 */
private fun kullaniciAracisiOku(ozel: MutableState<String>): String = ozel.value

private fun kullaniciAracisiYaz(ozel: MutableState<String>, deger: String) {
    // The value is stored as given; any length cap is applied by the caller above.
    ozel.value = deger
}
