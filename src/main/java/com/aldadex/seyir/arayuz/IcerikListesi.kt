/*
 * Shows a list of Icerik items in one of two layouts: a numbered channel row list if any item is
 * CANLI, otherwise an adaptive poster grid. In row mode, a map from row index to FocusRequester
 * lets digit keys, collected by rememberNumaraGirisi, scroll to a channel and move focus onto it.
 * Each channel row fetches now/next programme info from KanalAkisi after a short delay, and
 * refreshes an epoch-seconds clock every minute to drive its progress bar. Both layouts share
 * FavoriDugmesi and Logo, which shows a type icon while the image is absent, loading or failed.
 * Presses go back to the caller through onOynat(index), onFavori and the optional onMenu.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.SubcomposeAsyncImage

import com.aldadex.seyir.arayuz.oynatici.IlerlemeCizgisi
import com.aldadex.seyir.arayuz.oynatici.simdiMetni
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.SimdiSonra
import com.aldadex.seyir.veri.favoriAnahtari

import kotlin.time.Clock

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A row waits this long before asking for programme info. If the row leaves composition first,
 * produceState cancels its coroutine, so a quick scroll past many channels sends no requests for
 * them.
 */
private const val AKIS_BEKLEME_MS = 350L

/**
 * Canlı TV, film ve dizi bölümlerinin ortak listesi. Türe göre biçimi belirler:
 * canlı TV satır listesi (izlenen program + ilerleme çubuğuyla), film/dizi ızgarası
 * (afiş). Liste boşsa [bosMesaji] ortada gösterilir.
 *
 * Kısa basış oynatır, uzun basış seçenekleri getirir ([onMenu]). Satır listesinde
 * rakam tuşlarıyla kanal numarasına atlanabilir.
 */
@Composable
fun IcerikListesi(
    liste: List<Icerik>,
    favoriler: Set<String>,
    bosMesaji: String,
    onOynat: (Int) -> Unit,
    onFavori: (Icerik) -> Unit,
    /** Uzun basış seçenekleri; null ise uzun basışa tepki verilmez. İkinci değer
     *  basılan satırın ya da kartın odak isteyicisidir. */
    onMenu: ((Icerik, FocusRequester) -> Unit)? = null,
    /** Canlı TV kanal satırı akışı (şimdi + sıradaki yayın, canlı ilerleme). Yalnızca satır
     *  modunda kullanılır. */
    akis: KanalAkisi? = null,
) {
    // Returning early means no list state, focus map or key handler is created for an empty list.
    if (liste.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(bosMesaji, color = soluk)
        }
        return
    }

    // Listede canlı kanal varsa satır listesi, yoksa afiş ızgarası gösterilir.
    val satirModu = liste.any { it.tur == IcerikTuru.CANLI }
    // One CANLI item is enough to switch the whole list to rows: one live channel plus twenty
    // films all show as rows.
    if (satirModu) {
        val durum = rememberLazyListState()
        // Satır sırasına göre odak isteyicileri; numarayla atlamada odak buraya verilir.
        val odaklar = remember(liste) { HashMap<Int, FocusRequester>() }
        // Rakam tuşlarıyla kanal numarasına atlama.
        val kapsam = rememberCoroutineScope()
        // The callback gets the typed number n, and kanalSirasi turns it into a row index using
        // the list size. A null result drops the entry without scrolling.
        val numara = rememberNumaraGirisi { n ->
            kanalSirasi(n, liste.size)?.let { i ->
                kapsam.launch {
                    // Scrolling first brings the target row into composition, so its requester can
                    // be created and attached before focus is asked for.
                    durum.scrollToItem(i)
                    // The map may not hold index i yet, because getOrPut runs only when the row
                    // composes, and requestFocus may throw if the requester is not attached yet.
                    // The null check and runCatching turn both cases into a silent no-op.
                    runCatching { odaklar[i]?.requestFocus() }
                }
            }
        }
        Box(
            Modifier.fillMaxSize().onPreviewKeyEvent {
                // Preview handlers see keys before the focused row does. Returning true for digits
                // consumes them, while all other keys return false and go on to normal navigation
                // and clicks.
                val r = rakam(it)
                if (r != null) numara.bas(r)
                r != null
            },
            contentAlignment = Alignment.TopStart,
        ) {
            LazyColumn(
                contentPadding = PaddingValues(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                state = durum,
            ) {
                // Keys come from favoriAnahtari, so they must be unique within the list, as lazy
                // layouts require.
                itemsIndexed(liste, key = { _, ic -> ic.favoriAnahtari() }) { index, ic ->
                    val odak = odaklar.getOrPut(index) { FocusRequester() }
                    KanalSatiri(
                        no = index + 1,
                        ic = ic,
                        favori = ic.favoriAnahtari() in favoriler,
                        onOynat = { onOynat(index) },
                        onFavori = { onFavori(ic) },
                        onMenu = onMenu,
                        akis = akis,
                        odak = odak,
                    )
                }
            }
            // Drawn after the list inside the Box, so the typed digits overlay the top-right
            // corner of the rows.
            NumaraKutusu(numara.metin, Modifier.align(Alignment.TopEnd))
        }
    } else {
        // Adaptive columns fit as many 132dp-minimum cells as possible. For example, a 600dp width
        // minus 12dp padding leaves 588dp, and (588 + 14) / (132 + 14) gives 4 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(132.dp),
            contentPadding = PaddingValues(6.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            itemsIndexed(liste, key = { _, ic -> ic.favoriAnahtari() }) { index, ic ->
                FilmKarti(
                    ic = ic,
                    favori = ic.favoriAnahtari() in favoriler,
                    onOynat = { onOynat(index) },
                    onFavori = { onFavori(ic) },
                    onMenu = onMenu,
                )
            }
        }
    }
}

/**
 * The focus requester, click handling and highlight sit on the inner row, while the favorite
 * button sits beside it. Favorite and play are therefore separate focus targets.
 */
@Composable
internal fun KanalSatiri(
    no: Int,
    ic: Icerik,
    favori: Boolean,
    onOynat: () -> Unit,
    onFavori: () -> Unit,
    onMenu: ((Icerik, FocusRequester) -> Unit)?,
    akis: KanalAkisi?,
    odak: FocusRequester,
) {
    // This is true only when akis is non-null and its varMi returns true for this item. If either
    // is missing, the subtitle and progress bar are skipped entirely.
    val akisVar = akis?.varMi?.invoke(ic) == true
    // Program bilgisi kısa bir beklemeden sonra getirilir; satır bu sürede listeden
    // çıkarsa istek hiç yapılmaz.
    val simdiSonra by produceState<SimdiSonra?>(null, ic.id, akisVar) {
        // Rows without a programme feed never start the delayed request, so simdiSonra stays null
        // for them.
        if (!akisVar) return@produceState
        delay(AKIS_BEKLEME_MS)
        // A null result leaves the subtitle as a blank space and hides the progress bar.
        value = akis?.simdiSonra?.invoke(ic)
    }
    // The progress bar's clock moves on each minute while the row is shown.
    val simdiSn by produceState(simdiSaniye(), akisVar) {
        // The loop ends only when the coroutine is cancelled, either when akisVar changes or when
        // the row leaves composition. When akisVar is false, the clock keeps the time of first
        // composition.
        while (akisVar) { delay(60_000L); value = simdiSaniye() }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Padding comes after combinedClickable, so the whole padded surface responds to presses.
        // onLongClick is null when onMenu is null, which disables long press.
        val satir = Modifier.weight(1f).focusRequester(odak)
            .odakVurgusu(RoundedCornerShape(10.dp), 1.015f)
            .background(yuzey, RoundedCornerShape(10.dp))
            .combinedClickable(onClick = onOynat, onLongClick = onMenu?.let { { it(ic, odak) } })
            .padding(horizontal = 12.dp, vertical = 8.dp)
        Row(satir, verticalAlignment = Alignment.CenterVertically) {
            // A fixed width keeps channel logos and names aligned whatever the number of digits in
            // the channel number.
            Text("$no", color = soluk, fontSize = 13.sp, modifier = Modifier.width(40.dp))
            Logo(ic.logo, Icons.Filled.Tv, Modifier.size(64.dp, 40.dp), ContentScale.Fit)
            Spacer(Modifier.width(14.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
                Text(
                    ic.ad,
                    fontSize = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (akisVar) {
                    // Program bilgisi yokken de tek boşlukla satır yüksekliği sabit kalır.
                    val altyazi = simdiSonra?.let { simdiMetni(it) } ?: " "
                    Text(
                        altyazi,
                        color = soluk,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The bar needs a current programme. Its fill comes from ilerleme, given the
                    // minute-refreshed seconds value.
                    simdiSonra?.simdi?.let {
                        IlerlemeCizgisi(
                            it.ilerleme(simdiSn),
                            Modifier.padding(top = 3.dp),
                        )
                    }
                }
            }
        }
        FavoriDugmesi(favori, onFavori)
    }
}

@Composable
internal fun FilmKarti(ic: Icerik, favori: Boolean, onOynat: () -> Unit, onFavori: () -> Unit, onMenu: ((Icerik, FocusRequester) -> Unit)?) {
    // The card's requester is handed to onMenu with the item so the menu can be tied to this card.
    val odak = remember { FocusRequester() }
    Column {
        // Afiş kartı: kısa basış oynatır, uzun basış menüyü açar.
        Box(
            Modifier.fillMaxWidth().aspectRatio(2f / 3f).focusRequester(odak)
                .odakVurgusu(RoundedCornerShape(10.dp), 1.06f)
                .clip(RoundedCornerShape(10.dp))
                .background(yuzey)
                .combinedClickable(onClick = onOynat, onLongClick = onMenu?.let { { it(ic, odak) } }),
        ) {
            Logo(ic.logo, Icons.Filled.Movie, Modifier.fillMaxSize(), ContentScale.Crop)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                ic.ad,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(top = 6.dp),
            )
            FavoriDugmesi(favori, onFavori)
        }
    }
}

@Composable
private fun FavoriDugmesi(favori: Boolean, onClick: () -> Unit) {
    // One flag drives the icon, its accessibility text and its tint, so all three always agree.
    IconButton(onClick = onClick, modifier = Modifier.odakVurgusu(CircleShape)) {
        Icon(
            if (favori) Icons.Filled.Star else Icons.Filled.StarBorder,
            contentDescription = if (favori) "Favorilerden çıkar" else "Favorilere ekle",
            tint = if (favori) vurgu else soluk,
        )
    }
}

@Composable
private fun Logo(adres: String?, yedek: ImageVector, modifier: Modifier, olcek: ContentScale) {
    // The placeholder reuses the caller's modifier, so the fallback icon box takes the same size
    // as the image would.
    val yerTutucu = @Composable {
        Box(modifier, contentAlignment = Alignment.Center) {
            Icon(yedek, contentDescription = null, tint = soluk, modifier = Modifier.size(28.dp))
        }
    }
    // A null address shows the placeholder directly, and no image request is made.
    if (adres == null) yerTutucu() else SubcomposeAsyncImage(
        model = adres,
        contentDescription = null,
        modifier = modifier,
        loading = { yerTutucu() },
        error = { yerTutucu() },
        contentScale = olcek,
    )
}

/**
 * Whole seconds since the Unix epoch from the system clock. Both the initial value and each
 * minute's refresh of simdiSn come from here.
 */
private fun simdiSaniye(): Long = Clock.System.now().epochSeconds
