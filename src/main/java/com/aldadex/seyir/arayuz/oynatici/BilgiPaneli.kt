/*
 * Shows a right-side details panel for one content item. BilgiPaneli fetches a Kunye through
 * model.kunye once per content id and passes it to BilgiPaneliGorunumu; the value is null while
 * the fetch is still running. BilgiPaneliGorunumu then shows one of three things: a loading text,
 * a no-data text, or the available fields. All of this sits inside YanPanel, a dimmed full-screen
 * overlay with a scrollable column that takes focus when it opens and closes on a backdrop tap.
 * KunyeSatiri builds the one-line summary with a rating badge.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.zemin
import com.aldadex.seyir.tvMi
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.Kunye

/**
 * Açıklama/künye paneli. Künye, içerik kimliğiyle bir kez çekilir ve
 * yan panelde gösterilir.
 */
@Composable
fun BilgiPaneli(model: UygulamaModeli, hesap: Hesap, icerik: Icerik, onKapat: () -> Unit) {
    // Çekim id'ye anahtarlı — yeniden bileşimde tekrarlanmaz.
    val id = icerik.id
    // Keying remember on id resets kunye to null when the item changes, so the previous item's
    // details are not shown while the new fetch runs.
    var kunye by remember(id) { mutableStateOf<Kunye?>(null) }
    // When id changes, the running fetch is cancelled and a new one starts; kunye is set only when
    // the suspend call returns.
    LaunchedEffect(id) { kunye = model.kunye(hesap, icerik) }
    BilgiPaneliGorunumu(icerik.ad, kunye, onKapat)
}

@Composable
fun BilgiPaneliGorunumu(baslik: String, k: Kunye?, onKapat: () -> Unit) = YanPanel(baslik, onKapat) {
    Spacer(Modifier.height(10.dp))
    when {
        k == null -> Text("Bilgiler yükleniyor…", color = soluk)
        // A result equal to a Kunye() built with its default arguments counts as the provider
        // sending nothing, which is a different case from still loading (null).
        k == Kunye() -> Text(
            "Sağlayıcı bu içerik için bilgi göndermiyor.", color = soluk,
        )
        else -> {
            KunyeSatiri(k)
            // The summary, director and cast each appear only when their field is non-null, in
            // that fixed order.
            k.ozet?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, fontSize = 15.sp, lineHeight = 21.sp)
            }
            k.yonetmen?.let { Etiket("Yönetmen", it) }
            k.oyuncular?.let { Etiket("Oyuncular", it) }
        }
    }
}

/**
 * Sağdan açılan panel kabı (künye, yayın akışı): karartılmış zemin, başlık, kaydırılabilir
 * [icerik] ve kapatma ipucu.
 */
@Composable
internal fun YanPanel(baslik: String, onKapat: () -> Unit, icerik: @Composable ColumnScope.() -> Unit) {
    val odak = remember { FocusRequester() }
    // Açılır açılmaz odağı panele ver.
    LaunchedEffect(Unit) { runCatching { odak.requestFocus() } }
    // Karartılmış arka plana dokunmak paneli kapatır; iç yüzey tıklamaları tüketir.
    Box(
        Modifier.fillMaxSize().background(Color(0x66000000))
            .pointerInput(Unit) { detectTapGestures { onKapat() } },
        contentAlignment = Alignment.CenterEnd,
    ) {
        // The clickable with a null indication and an empty handler consumes taps on the panel
        // itself, so the backdrop's tap detector does not close it. The padding after
        // verticalScroll sits inside the scrolled area.
        Column(
            Modifier.widthIn(max = 460.dp).fillMaxHeight().padding(16.dp)
                .background(zemin.copy(alpha = 0.94f), RoundedCornerShape(16.dp))
                .clickable(remember { MutableInteractionSource() }, null) { }
                // Panel odak alabilir; içerik kaydırılabilir.
                .focusRequester(odak).focusable()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(baslik, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            icerik()
            Spacer(Modifier.height(14.dp))
            // The close hint names the back key on TV and Esc or an outside click elsewhere.
            Text(
                if (tvMi()) "Kapatmak: GERİ" else "Kapatmak: Esc ya da dışarı tıkla",
                color = soluk, fontSize = 12.sp,
            )
        }
    }
}

/**
 * Draws a muted label with its value below, preceded by 12dp of space.
 */
@Composable
private fun Etiket(etiket: String, deger: String) {
    Spacer(Modifier.height(12.dp))
    Text(etiket, color = soluk, fontSize = 13.sp)
    Text(deger, fontSize = 14.sp)
}

@Composable
fun KunyeSatiri(k: Kunye) {
    // Missing parts are dropped, so with only a year and a duration the line reads "year  ·
    // duration" with no empty slot between them.
    val parcalar = listOfNotNull(k.yil, k.turler, k.sure)
    // With neither parts nor a rating, the row is skipped entirely.
    if (parcalar.isEmpty() && k.puan == null) return
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight with fill = false lets the text shrink and end in an ellipsis, which keeps the
        // rating badge visible without stretching the text.
        Text(
            parcalar.joinToString("  ·  "),
            modifier = Modifier.weight(1f, fill = false),
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        k.puan?.let {
            // The gap is added only when text precedes the badge, so a rating shown alone starts
            // flush left.
            if (parcalar.isNotEmpty()) Spacer(Modifier.width(12.dp))
            Text(
                "★ $it", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.background(vurgu, RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
    }
}
