/*
 * Shows a live-TV overlay that lists channels, with an optional category column that changes which
 * channels are listed. CanliKanalListesi keeps two pieces of state: the category being browsed and
 * whether the category column is open. From these and the playing item it works out the channel
 * list, the title and the row to focus, then passes them to KanalSutunu and KategoriSutunu, which
 * both draw their rows with Satir. Choosing a category sets the browsed category and closes the
 * column, so the channel column comes back and takes focus again. Choosing a channel passes the
 * shown list and the row index to onKanalSec, the left and right keys move between the columns,
 * and a tap outside the panel calls onKapat.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.zemin
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.Sekme
import com.aldadex.seyir.veri.Vitrin

// Odaklanan satırın üstünde kaç satır görünür kalsın.
private const val UST_PAY = 3

// Bu genişliğin altında sütunlar yan yana değil dönüşümlü gösterilir.
private val DAR_LISTE = 700.dp

/**
 * Canlı TV için kategori + kanal paneli.
 *
 * - Geniş ekranda kategori sütunu açıkken kategori ve kanal sütunları yan yana gösterilir.
 * - Dar ekranda kategori sütunu açıkken yalnızca kategori sütunu gösterilir; kapanınca kanal sütunu.
 */
@Composable
fun CanliKanalListesi(
    vitrin: Vitrin?,
    oynayan: Icerik,
    oynayanListe: List<Icerik>,
    onKanalSec: (liste: List<Icerik>, secilen: Int) -> Unit,
    onKapat: () -> Unit,
) {
    // null: oynayan liste gösterilir; değilse seçilen kategorinin kanalları.
    var gosterilenKategori by remember { mutableStateOf<String?>(null) }
    // Kategori sütunu açık mı.
    var kategorilerAcik by remember { mutableStateOf(false) }

    // This is recomputed only when vitrin changes, and a null vitrin gives an empty list, which
    // hides both the category column and the "◀ Kategoriler" link.
    val kategoriler = remember(vitrin) { vitrin?.kategoriler(Sekme.CANLI).orEmpty() }
    // The list falls back to oynayanListe when no category is chosen, and also when vitrin is null
    // or icerikler returns null.
    val kanallar = remember(gosterilenKategori, oynayanListe) {
        gosterilenKategori?.let { vitrin?.icerikler(it) } ?: oynayanListe
    }
    // The title is the chosen category's name if there is one. Otherwise it is the playing item's
    // category name, but only when every item in oynayanListe shares that category (an empty list
    // passes this check), and a mixed list ends at "Kanallar".
    val baslik = gosterilenKategori?.let { id -> kategoriler.firstOrNull { it.kategori.id == id }?.kategori?.ad }
        ?: vitrin?.kategoriAdi(oynayan.kategoriId)?.takeIf { oynayanListe.all { k -> k.kategoriId == oynayan.kategoriId } }
        ?: "Kanallar"
    // This is the index of the playing channel in the shown list. When it is absent, for example
    // while another category is being browsed, -1 is raised to 0, so focus lands on the first row.
    val seciliKanal = kanallar.indexOfFirst { it.id == oynayan.id }.coerceAtLeast(0)
    // This is the category that is highlighted and focused when the category column opens: the
    // browsed one, else the playing item's own category.
    val etkinKategori = gosterilenKategori ?: oynayan.kategoriId

    // The dimmed full-screen layer calls onKapat for any tap that the panel's own empty tap
    // detector does not consume first.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(Color(0x66000000))
            .pointerInput(Unit) { detectTapGestures { onKapat() } },
    ) {
        // maxWidth comes from BoxWithConstraints, so a 640dp-wide layout counts as narrow and a
        // 960dp one as wide.
        val dar = maxWidth < DAR_LISTE   // dar ekran → sütunlar dönüşümlü
        // Geniş ekranda kategori/kanal sütunları YAN YANA. Dar ekranda ise dönüşümlü:
        // kategoriler açıkken yalnızca kategoriler, kapanınca kanallar.
        Row(
            Modifier
                .fillMaxHeight()
                .padding(start = if (dar) 12.dp else 40.dp, top = 24.dp, bottom = 24.dp, end = if (dar) 12.dp else 0.dp)
                .pointerInput(Unit) { detectTapGestures { } },   // panele dokununca kapanmasın
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The column needs both the open flag and at least one category, so onSola on an empty
            // vitrin never shows an empty column.
            if (kategorilerAcik && kategoriler.isNotEmpty()) {
                // Each option pairs the category id with a label that carries its count, such as
                // "Spor (12)". The id is what onSec sends back.
                val secenekler = kategoriler.map { o -> o.kategori.id to "${o.kategori.ad} (${o.adet})" }
                KategoriSutunu(
                    kategoriler = secenekler,
                    etkin = etkinKategori,
                    onSec = { id -> gosterilenKategori = id; kategorilerAcik = false },  // sağa Kanallar açılır
                    onSaga = { kategorilerAcik = false },
                )
            }
            // The channel column is hidden only on a narrow screen while the categories are open.
            // On a wide screen it stays beside them.
            if (!(dar && kategorilerAcik)) {
                KanalSutunu(
                    baslik = "$baslik (${kanallar.size})",
                    kanallar = kanallar,
                    oynayanId = oynayan.id,
                    odakSirasi = seciliKanal,
                    odakIste = !kategorilerAcik,        // sadece kategoriler kapalıyken
                    anahtar = gosterilenKategori,
                    kategoriVar = kategoriler.isNotEmpty(),
                    onSec = { i -> onKanalSec(kanallar, i) },
                    onSola = { if (kategoriler.isNotEmpty()) kategorilerAcik = true },  // soldan Kategoriler sütunu açılır
                )
            }
        }
    }
}

@Composable
private fun KanalSutunu(
    baslik: String,
    kanallar: List<Icerik>,
    oynayanId: String,
    odakSirasi: Int,
    odakIste: Boolean,
    anahtar: String?,
    kategoriVar: Boolean,
    onSec: (Int) -> Unit,
    onSola: () -> Unit,
) {
    // The list starts scrolled so that UST_PAY rows stay visible above the focused row. With
    // odakSirasi 10 it starts at row 7, and with 2 it starts at row 0.
    val liste = rememberLazyListState((odakSirasi - UST_PAY).coerceAtLeast(0))
    val istem = remember { FocusRequester() }
    // This reruns when the browsed category changes or when odakIste flips. After the category
    // column closes, the list scrolls back and focus returns to the selected row. runCatching
    // catches the exception requestFocus raises when no composed row carries istem, such as with
    // an empty list.
    LaunchedEffect(anahtar, odakIste) {
        if (!odakIste) return@LaunchedEffect
        liste.scrollToItem((odakSirasi - UST_PAY).coerceAtLeast(0))
        runCatching { istem.requestFocus() }
    }
    // İçeriğe göre daralır, en fazla 460dp.
    Column(
        Modifier
            .widthIn(max = 460.dp)
            .fillMaxHeight()
            .background(zemin.copy(alpha = 0.92f), RoundedCornerShape(16.dp))
            .padding(12.dp)
    ) {
        // The title holds the list size, such as "Haber (8)", and is cut to one line.
        Text(baslik, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The link appears only when categories exist, and it opens the column through the same
        // onSola used by the left key.
        if (kategoriVar) {
            Text("◀ Kategoriler", modifier = Modifier.clickable(onClick = onSola).padding(vertical = 6.dp),
                color = vurgu, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.padding(top = 6.dp))
        // Rows are keyed by id, so ids must be unique within kanallar, which LazyColumn requires
        // of its keys.
        LazyColumn(state = liste, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Only the row at odakSirasi gets the focus requester. The left key on any row calls
            // onSola and consumes the event, even when there are no categories.
            itemsIndexed(kanallar, key = { _, k -> k.id }) { i, k ->
                val secili = k.id == oynayanId
                Satir(
                    metin = "${i + 1}. ${k.ad}", secili = secili,
                    modifier = (if (i == odakSirasi) Modifier.focusRequester(istem) else Modifier)
                        .onPreviewKeyEvent {
                            // sol tuş kategori sütununu açar
                            if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) { onSola(); true } else false
                        },
                    onClick = { onSec(i) },
                )
            }
        }
    }
}

@Composable
private fun KategoriSutunu(
    kategoriler: List<Pair<String, String>>,
    etkin: String,
    onSec: (String) -> Unit,
    onSaga: () -> Unit,
) {
    // A missing active category falls back to row 0, and the same UST_PAY offset sets the starting
    // scroll position.
    val sira = kategoriler.indexOfFirst { it.first == etkin }.coerceAtLeast(0)
    val liste = rememberLazyListState((sira - UST_PAY).coerceAtLeast(0))
    val istem = remember { FocusRequester() }
    // The Unit key asks for focus once, each time the column enters composition. Because the
    // column is removed whenever it closes, every opening focuses the active category again.
    LaunchedEffect(Unit) {
        runCatching { istem.requestFocus() }
    }
    Column(
        Modifier
            .width(280.dp)
            .fillMaxHeight()
            .background(zemin.copy(alpha = 0.95f), RoundedCornerShape(16.dp))
            .padding(12.dp)
    ) {
        // The weighted title pushes the "Kanallar ▶" link to the right edge. The link closes the
        // column without changing the browsed category, just as the right key does.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Kategoriler", modifier = Modifier.weight(1f), color = Color.White, fontSize = 18.sp,
                fontWeight = FontWeight.Bold)
            Text("Kanallar ▶", modifier = Modifier.clickable(onClick = onSaga).padding(6.dp),
                color = vurgu, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.padding(top = 6.dp))
        LazyColumn(state = liste, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Rows are keyed by category id. The right key is consumed on every row, and a click
            // sends that row's id to onSec.
            itemsIndexed(kategoriler, key = { _, k -> k.first }) { i, k ->
                Satir(
                    metin = k.second, secili = k.first == etkin,
                    modifier = (if (i == sira) Modifier.focusRequester(istem) else Modifier)
                        .onPreviewKeyEvent {
                            // sağ tuş kanal sütununa geçer
                            if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) { onSaga(); true } else false
                        },
                    onClick = { onSec(k.first) },
                )
            }
        }
    }
}

/**
 * This is the shared row for both columns. The caller's modifier comes first, so the focus
 * requester and key handler sit outside the highlight, the background, the click area and the
 * inner padding.
 */
@Composable
internal fun Satir(metin: String, secili: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier
            .fillMaxWidth()
            .odakVurgusu(RoundedCornerShape(10.dp), 1.02f)
            .background(if (secili) vurgu.copy(alpha = 0.22f) else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // A selected row gets a tinted background and accent, semibold text. Long names are cut to
        // one line.
        Text(metin, color = if (secili) vurgu else Color.White, fontSize = 15.sp,
            fontWeight = if (secili) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
