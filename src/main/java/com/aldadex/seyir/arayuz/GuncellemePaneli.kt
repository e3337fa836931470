/*
 * Shows an in-app update screen in place of the app while the update manager's state is anything
 * but Yok. GuncellemeKatmani reads that state and chooses between the app and the panel.
 * GuncellemePaneli reads the same state again and draws either a Güncelle button (Hazir) or a
 * progress bar (Indiriliyor). A single FocusRequester moves between the buttons as the state
 * changes. Both buttons call back into the manager, whose new state recomposes the screen.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.veri.YeniSurum

/**
 * Satır içi güncelleme ekranı — [GuncellemeDurumu] bir güncelleme gösterdiğinde uygulamanın
 * yerine güncelleme panelini çizer; aksi halde uygulamayı gösterir. Panel yeni sürümün notlarını,
 * indirme çubuğunu ve "Güncelle" / "Vazgeç" düğmelerini gösterir.
 */
@Composable
fun GuncellemeKatmani(yonetici: GuncellemeYoneticisi?, uygulama: @Composable () -> Unit) {
    // A null manager is never collected and counts as Yok, so the app is shown.
    val durum = yonetici?.durum?.collectAsState()?.value ?: GuncellemeDurumu.Yok
    // The app is removed from composition while the panel is up, so any state remembered inside
    // uygulama is lost and rebuilt when it returns.
    if (yonetici != null && durum != GuncellemeDurumu.Yok) {
        Box(Modifier.fillMaxSize().background(zemin)) {
            GuncellemePaneli(yonetici)
        }
    } else {
        uygulama()
    }
}

/**
 * Ortalanmış mat kart — içerik uzun sürüm notlarıyla sığmıyorsa da tamamı düğmelere ulaşacak
 * biçimde **kaydırılabilir**. Açılışta **Güncelle** düğmesine odak alınır ki KUMANDA ile Tamam'la
 * onaylanabilsin; indirme başladığında odak iptal düğmesine geçer.
 */
@Composable
fun GuncellemePaneli(yonetici: GuncellemeYoneticisi) {
    val durum by yonetici.durum.collectAsState()
    // Pairs the version with a downloading flag; the flag keys the focus effect and picks the
    // cancel button's label and focus.
    val (surum, indiriyor) = when (val d = durum) {
        is GuncellemeDurumu.Hazir -> d.surum to false
        is GuncellemeDurumu.Indiriliyor -> d.surum to true
        // Exits the composable without drawing anything if the panel recomposes on its own after
        // the state falls back to Yok.
        GuncellemeDurumu.Yok -> return
    }

    // Only one button holds this requester at a time: Güncelle while Hazir and the lower
    // TextButton while Indiriliyor. The effect below reruns each time indiriyor flips, and
    // runCatching swallows any error from requestFocus.
    val odak = remember { FocusRequester() }
    // Panel açıldığında ve indirme başlayıp bitince DOĞRU düğmeye odak ver (kumanda Tamam'ı buna tıklar).
    LaunchedEffect(indiriyor) { runCatching { odak.requestFocus() } }

    // Full-screen dimmed layer with the card centred on it.
    Box(
        Modifier.fillMaxSize().background(Color(0xB3000000)),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters: the outer padding of 24 stays outside the frame, the background
        // and border sit before verticalScroll so the frame stays still, and the inner padding of
        // 20 scrolls with the content.
        Column(
            Modifier
                .widthIn(max = 460.dp)
                .padding(24.dp)
                .background(zemin, RoundedCornerShape(16.dp))
                .border(1.dp, yuzeyAcik, RoundedCornerShape(16.dp))
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Yeni sürüm: ${surum.ad}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            if (surum.notlar.isNotEmpty()) {
                Text(
                    surum.notlar.joinToString("\n") { "• $it" },
                    color = soluk,
                    fontSize = 14.sp,
                )
            }
            when (val d = durum) {
                is GuncellemeDurumu.Indiriliyor -> {
                    // Treats oran as a fraction and truncates, so 0.457 shows as %45.
                    Text("İndiriliyor… %${(d.oran * 100).toInt()}", fontSize = 14.sp)
                    LinearProgressIndicator(
                        progress = { d.oran }, modifier = Modifier.fillMaxWidth(),
                        color = vurgu,
                    )
                }
                is GuncellemeDurumu.Hazir -> {
                    // No text when mesaj is null; hata only changes the colour.
                    d.mesaj?.let {
                        Text(it, color = if (d.hata) hataRengi else soluk, fontSize = 14.sp)
                    }
                    Button(
                        onClick = { yonetici.guncelle() },
                        modifier = Modifier.fillMaxWidth().height(52.dp).focusRequester(odak).odakVurgusu(),
                    ) { Text("Güncelle", fontWeight = FontWeight.Bold) }
                }
                // Unreachable because of the early return above, but needed to keep the when
                // exhaustive.
                GuncellemeDurumu.Yok -> {}
            }
            // Calls ertele in both states; it takes focus only while downloading, because Güncelle
            // is not shown then.
            TextButton(
                onClick = { yonetici.ertele() },
                modifier = Modifier.fillMaxWidth().let { if (indiriyor) it.focusRequester(odak) else it }.odakVurgusu(),
            ) {
                // The same button reads as cancel during the download and as postpone before it.
                Text(if (indiriyor) "Vazgeç" else "Sonra")
            }
        }
    }
}
