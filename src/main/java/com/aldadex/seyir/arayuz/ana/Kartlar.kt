/*
 * Builds horizontal shelves and the cards placed on them. Raf draws a title above a lazily laid
 * out row and calls the caller's kart lambda for each item, optionally ending the row with a
 * "Tümü" card. The poster, channel and continue cards share the 8dp rounded shape, the odakVurgusu
 * modifier, an optional FocusRequester, click and long-press handlers, and a one-line name
 * caption. Every card draws its artwork through Gorsel, which shows an icon plus the name when
 * there is no address, while loading, or on error. Icerik.rafAnahtari supplies row keys from
 * favoriAnahtari.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.SubcomposeAsyncImage

import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.yuzey
import com.aldadex.seyir.arayuz.yuzeyAcik
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.IzlemeKaydi
import com.aldadex.seyir.veri.favoriAnahtari

/** Rafların yatay kenar boşluğu: başlık ve ilk kart bu kadar içeriden başlar. */
val RAF_KENARI = 32.dp

/** Kartların köşeleri. */
private val KART_SEKLI = RoundedCornerShape(8.dp)

/**
 * Bir raf: başlık + yatay liste. Her öğe, çağıranın verdiği kart composable'ı ile çizilir;
 * böylece afiş de, kanal da, "devam et" de aynı raf üzerinde duruyor.
 *
 * @param tumunuGor verilirse rafın sonuna "Tümü" kartı eklenir.
 */
@Composable
fun <T> Raf(
    baslik: String,
    ogeler: List<T>,
    anahtar: (T) -> String,
    tumunuGor: (() -> Unit)? = null,
    odak: FocusRequester? = null,
    kart: @Composable (T) -> Unit,
) {
    // An empty list draws nothing, not even the title, and the "Tümü" card is dropped with it.
    if (ogeler.isEmpty()) return
    Column(Modifier.padding(top = 18.dp)) {
        Text(
            baslik,
            modifier = Modifier.padding(start = RAF_KENARI, bottom = 10.dp),
            fontWeight = FontWeight.Bold,
            fontSize = 19.sp,
        )
        // The list state is remembered per shelf and handed to both KaydirmaOklari and the
        // LazyRow, so the wrapper reads and drives the same scroll position the row uses.
        val durum = rememberLazyListState()
        KaydirmaOklari(durum) {
            // The FocusRequester is attached to the whole row rather than to one card, so
            // requesting it moves focus into the row.
            LazyRow(
                state = durum,
                modifier = if (odak != null) Modifier.focusRequester(odak) else Modifier,
                contentPadding = PaddingValues(horizontal = RAF_KENARI, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys from anahtar must be unique within one shelf, because a lazy list rejects a
                // key it has already used. They also let Compose keep per-item state when the list
                // changes.
                items(ogeler, key = anahtar) { kart(it) }
                // The fixed key "__tumu" shares the same key space as anahtar. A real item whose
                // key is also "__tumu" would collide with this card.
                if (tumunuGor != null) item("__tumu") { TumunuGorKarti(tumunuGor) }
            }
        }
    }
}

/** Rafın sonunda afiş boyutunda duran "Tümü" kartı. */
@Composable
private fun TumunuGorKarti(onClick: () -> Unit) {
    // It matches AfisKarti's default 132dp width and 2:3 ratio, so it lines up with poster
    // shelves. It uses the same focus scale factor of 1.08f.
    Box(
        Modifier
            .width(132.dp)
            .aspectRatio(2f / 3f)
            .odakVurgusu(KART_SEKLI, 1.08f)
            .clip(KART_SEKLI)
            .background(yuzeyAcik)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Tümü", fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(6.dp))
            Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(18.dp))
        }
    }
}

/** Dikey afiş kartı — film/dizi posterleri için (2:3). */
@Composable
fun AfisKarti(
    icerik: Icerik,
    listemde: Boolean = false,
    genislik: Dp = 132.dp,
    odak: FocusRequester? = null,
    onUzunBasma: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    Column(Modifier.width(genislik)) {
        // Modifier order matters here. The focus requester and odakVurgusu come before clip, and
        // the background and click handling come after it, so the fill and touch feedback stay
        // inside the rounded shape.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .then(if (odak != null) Modifier.focusRequester(odak) else Modifier)
                .odakVurgusu(KART_SEKLI, 1.08f)
                .clip(KART_SEKLI)
                .background(yuzey)
                .combinedClickable(onClick = onClick, onLongClick = onUzunBasma),
        ) {
            // Live content (IcerikTuru.CANLI) falls back to the TV icon and everything else to the
            // movie icon. Crop fills the 2:3 box and trims the overflow.
            Gorsel(icerik.logo, if (icerik.tur == IcerikTuru.CANLI) Icons.Filled.Tv else Icons.Filled.Movie, ContentScale.Crop, icerik.ad)
            // The check badge is laid over the artwork in the top-end corner only when the item is
            // in the list.
            if (listemde) ListemIsareti(Modifier.align(Alignment.TopEnd))
        }
        Text(
            icerik.ad,
            modifier = Modifier.padding(top = 6.dp),
            color = soluk,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Yatay kanal kartı — ortada logo. */
@Composable
fun KanalKarti(
    icerik: Icerik,
    listemde: Boolean = false,
    odak: FocusRequester? = null,
    onUzunBasma: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // The channel card is 176dp wide at 16:9, so the box is 99dp tall.
    Column(Modifier.width(176.dp)) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .then(if (odak != null) Modifier.focusRequester(odak) else Modifier)
                .odakVurgusu(KART_SEKLI, 1.08f)
                .clip(KART_SEKLI)
                .background(yuzeyAcik)
                .combinedClickable(onClick = onClick, onLongClick = onUzunBasma),
            contentAlignment = Alignment.Center,
        ) {
            // The 18dp inner padding combined with ContentScale.Fit keeps the whole logo visible
            // and away from the card edges.
            Box(Modifier.fillMaxSize().padding(18.dp)) {
                Gorsel(icerik.logo, Icons.Filled.Tv, ContentScale.Fit, icerik.ad)
            }
            if (listemde) ListemIsareti(Modifier.align(Alignment.TopEnd))
        }
        Text(
            icerik.ad,
            modifier = Modifier.padding(top = 6.dp),
            color = soluk,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** "Devam et" kartı — geniş, ince ilerleme çizgisiyle. */
@Composable
fun DevamKarti(
    kayit: IzlemeKaydi,
    odak: FocusRequester? = null,
    onUzunBasma: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // The continue card is wider than the others and uses a smaller focus factor of 1.06f.
    Column(Modifier.width(240.dp)) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .then(if (odak != null) Modifier.focusRequester(odak) else Modifier)
                .odakVurgusu(KART_SEKLI, 1.06f)
                .clip(KART_SEKLI)
                .background(yuzey)
                .combinedClickable(onClick = onClick, onLongClick = onUzunBasma),
        ) {
            Gorsel(kayit.icerik.logo, Icons.Filled.Movie, ContentScale.Crop, kayit.icerik.ad)
            // A 4dp semi-transparent white track sits along the bottom edge over the artwork. The
            // inner box fills it in proportion to the progress.
            Box(Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color(0x66FFFFFF))) {
                // The progress ratio is clamped to 0..1 before it becomes a width fraction. For
                // example, oran 0.4 on the 240dp card gives a 96dp bar, 1.3 fills the track, and a
                // negative value draws no bar.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(kayit.oran.coerceIn(0f, 1f))
                        .background(vurgu),
                )
            }
        }
        Text(
            kayit.icerik.ad,
            modifier = Modifier.padding(top = 6.dp),
            color = soluk,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The badge is a black check on a round vurgu background: 20dp after the 6dp outer inset, with a
 * 2dp inner inset.
 */
@Composable
private fun ListemIsareti(modifier: Modifier) {
    Icon(
        Icons.Filled.Check,
        contentDescription = "Listemde",
        modifier
            .padding(6.dp)
            .size(20.dp)
            .background(vurgu, RoundedCornerShape(50))
            .padding(2.dp),
        tint = Color.Black,
    )
}

/** Yükleniyor/logo yok/hata: kart yine de anlamlı dursun — ikon + isim. */
@Composable
fun Gorsel(adres: String?, yedek: ImageVector, olcek: ContentScale, ad: String) {
    // One placeholder lambda serves three cases: no address, loading and error. The card therefore
    // shows the same icon and name until the image actually arrives.
    val yerTutucu: @Composable () -> Unit = {
        Column(
            Modifier.fillMaxSize().padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(yedek, contentDescription = null, tint = soluk, modifier = Modifier.size(26.dp))
            Text(ad, color = soluk, fontSize = 11.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
    // A null address skips the image request entirely and draws only the placeholder.
    if (adres == null) {
        yerTutucu()
        return
    }
    // The subcomposing variant is used so that the loading and error slots can hold arbitrary
    // composables. The image fills its parent, and olcek decides between cropping and fitting.
    SubcomposeAsyncImage(
        model = adres,
        contentDescription = ad,
        modifier = Modifier.fillMaxSize(),
        contentScale = olcek,
        loading = { yerTutucu() },
        error = { yerTutucu() },
    )
}

/** Raflarda öğe anahtarı olarak içeriğin favori anahtarı kullanılır. */
fun Icerik.rafAnahtari(): String = favoriAnahtari(this)
