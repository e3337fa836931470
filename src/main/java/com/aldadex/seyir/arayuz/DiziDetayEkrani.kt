/*
 * Renders the series detail screen in Compose from the model's shared series state and watch
 * history, showing a spinner, an error with a retry, or the loaded content. The content is a lazy
 * column with a header card, season tabs and episode rows. The most recently watched episode is
 * found by matching history keys of the form "bolum-<id>" against every episode. That episode sets
 * the starting season, the play button label, and where scrolling and focus land when the series
 * opens. Episode rows read watch progress from a ratio map that uses the same keys, and every play
 * action passes a season's episode list and a start index to the model.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.aldadex.seyir.DiziDurumu
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.arayuz.ana.KaydirmaOklari
import com.aldadex.seyir.arayuz.oynatici.KunyeSatiri
import com.aldadex.seyir.veri.Bolum
import com.aldadex.seyir.veri.DiziDetayi
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IzlemeGecmisi
import com.aldadex.seyir.veri.IzlemeKaydi
import com.aldadex.seyir.veri.Sezon

/**
 * Dizi detay ekranı: afiş + künye, sezon sekmeleri, bölüm satırları ve
 * kaldığın yerden devam. Ortak durum [UygulamaModeli.dizi] akışından gelir.
 */
@Composable
fun DiziDetayEkrani(model: UygulamaModeli, hesap: Hesap, dizi: Icerik) {
    // Series state comes from the shared model flow; history is a map keyed by account id, and
    // only this account's list is passed on below, falling back to an empty list when the account
    // has no entry.
    val durum by model.dizi.collectAsState()
    val gecmis by model.gecmis.collectAsState()

    Column(
        Modifier
            .fillMaxSize()
            .background(zemin)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { model.geri() }, modifier = Modifier.odakVurgusu(CircleShape)) {
                Text("‹", color = Color.White, fontSize = 24.sp)
            }
            Text(
                dizi.ad,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        Spacer(Modifier.height(12.dp))

        // Binding the state to a local lets each branch use the subtype's fields; exactly one of
        // loading, error or ready is shown under the top bar.
        when (val d = durum) {
            DiziDurumu.Yukleniyor -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is DiziDurumu.Hata -> Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text(d.mesaj, color = soluk)
                Spacer(Modifier.height(16.dp))
                // Retrying calls the same open call with the same account and series, which is
                // expected to move the state back through loading.
                Button(onClick = { model.diziAc(hesap, dizi) }, modifier = Modifier.odakVurgusu()) {
                    Text("Tekrar dene")
                }
            }
            is DiziDurumu.Hazir -> DiziIcerigi(
                detay = d.detay,
                dizi = dizi,
                gecmis = gecmis[hesap.id] ?: emptyList(),
                onOynat = { bolumler, sira -> model.bolumOynat(hesap, dizi, bolumler, sira) },
            )
        }
    }
}

/**
 * Needs at least one season: with none it shows a notice and returns before any state, focus
 * requester or list is created.
 */
@Composable
private fun DiziIcerigi(
    detay: DiziDetayi,
    dizi: Icerik,
    gecmis: List<IzlemeKaydi>,
    onOynat: (bolumler: List<Bolum>, baslangic: Int) -> Unit,
) {
    if (detay.sezonlar.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Bu dizi için sağlayıcı bölüm göndermedi.", color = soluk)
        }
        return
    }

    // Holds a (season index, episode index) pair or null; it is recomputed whenever the detail or
    // this account's history changes.
    val son = remember(detay, gecmis) { sonIzlenenBolum(detay, gecmis) }
    // Keys in this map are looked up as "bolum-<id>" in the episode rows, so they must use the
    // same form that the history produces.
    val oranlar = remember(gecmis) { IzlemeGecmisi.izlenmeOranlari(gecmis) }
    // Survives recreation and is keyed by series id, so another series starts fresh; the initial
    // value, the last watched season or 0, is used only when the state is first created.
    var seciliSezon by rememberSaveable(dizi.id) { mutableIntStateOf(son?.first ?: 0) }
    // Clamps a saved index that no longer fits, e.g. a saved 3 with two seasons shows index 1.
    val sezon = detay.sezonlar[seciliSezon.coerceIn(detay.sezonlar.indices)]
    // Devam edeceğimiz bölüm yalnızca gösterilen sezonda ise işaretle
    val devamSirasi = son?.takeIf { it.first == seciliSezon }?.second

    val liste = rememberLazyListState()
    // The start button and the resume row each take a requester, and at most one of them is
    // focused when the series opens.
    val baslatOdagi = remember { FocusRequester() }
    val bolumOdagi = remember { FocusRequester() }

    // Dizi açılınca kaldığın bölüme kaydırıp ona odaklan; yoksa başlat düğmesine odaklan.
    LaunchedEffect(dizi.id) {
        if (devamSirasi != null) {
            // Episode rows follow the header and tab items, so resume index 4 scrolls to list item
            // 6.
            liste.scrollToItem(devamSirasi + BOLUMDEN_ONCEKI_OGE)
            // runCatching keeps a failed focus request, such as one made before the requester is
            // attached, from ending the effect with an exception.
            runCatching { bolumOdagi.requestFocus() }
        } else {
            runCatching { baslatOdagi.requestFocus() }
        }
    }

    // The order of items here must match the BOLUMDEN_ONCEKI_OGE count used for scrolling: header
    // card first, season tabs second, then one item per episode.
    LazyColumn(
        state = liste,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Başlık kartı: afiş + künye + oynat
        item {
            Row(verticalAlignment = Alignment.Top) {
                // The poster and its gap appear only when a logo exists, so the text column then
                // takes the full width.
                dizi.logo?.let {
                    AsyncImage(
                        model = it,
                        contentDescription = null,
                        modifier = Modifier
                            .width(110.dp)
                            .height(165.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(yuzey),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(Modifier.width(16.dp))
                }
                Column(Modifier.weight(1f)) {
                    // Counts episodes across all seasons, e.g. seasons of 8 and 10 give "2 sezon ·
                    // 18 bölüm".
                    val toplam = detay.sezonlar.sumOf { s -> s.bolumler.size }
                    Text(
                        "${detay.sezonlar.size} sezon · $toplam bölüm",
                        color = vurgu,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(6.dp))
                    KunyeSatiri(detay.kunye)
                    detay.ozet?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = soluk, fontSize = 14.sp, maxLines = 7, overflow = TextOverflow.Ellipsis)
                    }
                    detay.kunye.oyuncular?.let {
                        Spacer(Modifier.height(6.dp))
                        Text("Oyuncular: $it", color = soluk, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                    Spacer(Modifier.height(12.dp))
                    // Plays the season currently shown, starting at the resume episode if it is in
                    // that season, otherwise at its first episode.
                    Button(
                        onClick = { onOynat(sezon.bolumler, devamSirasi ?: 0) },
                        modifier = Modifier.focusRequester(baslatOdagi).odakVurgusu(),
                    ) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        // The index into bolumler is valid because devamSirasi is non-null only
                        // when the shown season is the one that holds the resume position.
                        Text(
                            if (devamSirasi != null) {
                                "Devam et · ${sezon.bolumler[devamSirasi].no}. bölüm"
                            } else {
                                "${sezon.no}. sezonu başlat"
                            },
                        )
                    }
                }
            }
        }

        // Sezon sekmeleri
        item {
            // Each tab row remembers its own horizontal scroll state inside the lazy item.
            val sezonDurum = rememberLazyListState()
            KaydirmaOklari(sezonDurum) {
                LazyRow(
                    modifier = Modifier.padding(vertical = 8.dp),
                    state = sezonDurum,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Tapping a tab changes seciliSezon, which swaps the episode items below and
                    // recomputes devamSirasi; the selected tab uses the accent color.
                    itemsIndexed(detay.sezonlar) { index, s ->
                        Button(
                            onClick = { seciliSezon = index },
                            modifier = Modifier.odakVurgusu(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (index == seciliSezon) vurgu else yuzey,
                            ),
                        ) {
                            Text("${s.no}. sezon")
                        }
                    }
                }
            }
        }

        // Bölüm listesi
        itemsIndexed(sezon.bolumler, key = { _, b -> b.id }) { index, bolum ->
            BolumSatiri(
                bolum = bolum,
                oran = oranlar["bolum-${bolum.id}"],
                modifier = if (index == devamSirasi) {
                    // Only the resume row carries the requester that the opening effect focuses.
                    Modifier.focusRequester(bolumOdagi)
                } else {
                    Modifier
                },
                onClick = { onOynat(sezon.bolumler, index) },
            )
        }
    }
}

/**
 * oran is the watched fraction of the episode: null means no progress was recorded, and 1 or more
 * counts as fully watched.
 */
@Composable
fun BolumSatiri(
    bolum: Bolum,
    oran: Float?,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val izlendi = oran != null && oran >= 1f
    // The caller's modifier comes first so a focus requester attaches to the whole row; the clip
    // before clickable keeps the press ripple inside the rounded shape.
    Column(
        modifier
            .fillMaxWidth()
            .odakVurgusu(RoundedCornerShape(10.dp), 1.015f)
            .background(yuzey, RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "${bolum.no}",
                modifier = Modifier.width(36.dp),
                color = vurgu,
                fontWeight = FontWeight.Bold,
            )
            Text(
                bolum.ad,
                modifier = Modifier.weight(1f),
                color = if (izlendi) soluk else MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Shows at most one trailing label, in this priority: watched mark, partial
            // percentage, episode duration, otherwise nothing. For example, 0.456 gives "%45
            // izlendi" because toInt truncates.
            when {
                izlendi -> Text("✓ İzlendi", color = vurgu, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                oran != null -> Text("%${(oran * 100).toInt()} izlendi", color = soluk, fontSize = 13.sp)
                bolum.sure != null -> Text(bolum.sure, color = soluk, fontSize = 13.sp)
            }
            Spacer(Modifier.width(8.dp))
            Icon(
                Icons.Filled.PlayArrow,
                contentDescription = "Oynat",
                tint = soluk,
                modifier = Modifier.size(20.dp),
            )
        }
        // The progress bar appears only for partly watched episodes; the inner bar's width is the
        // clamped fraction, so 0.3 fills 30% of the row.
        if (oran != null && !izlendi) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(yuzeyAcik),
                contentAlignment = Alignment.TopStart,
            ) {
                Box(
                    Modifier
                        .fillMaxWidth(oran.coerceIn(0f, 1f))
                        .fillMaxHeight()
                        .background(vurgu),
                )
            }
        }
    }
}

/** Geçmişe göre en son izlediğin bölümün sezon/bölüm dizini. */
private fun sonIzlenenBolum(detay: DiziDetayi, gecmis: List<IzlemeKaydi>): Pair<Int, Int>? {
    // Maps each episode key to its (season index, episode index); if an id repeats, the later
    // position wins.
    val harita = HashMap<String, Pair<Int, Int>>()
    detay.sezonlar.forEachIndexed { s, sezon ->
        sezon.bolumler.forEachIndexed { b, bolum -> harita["bolum-${bolum.id}"] = s to b }
    }
    // Keeps only history entries for this series' episodes and takes the one with the largest
    // zamanMs, returning null when none match or the history is empty.
    return gecmis
        .filter { it.icerik.id in harita }
        .maxByOrNull { it.zamanMs }
        ?.let { harita[it.icerik.id] }
}

/** Listede bölümlerden önce gelen öğe sayısı: başlık kartı ve sezon sekmeleri. */
private const val BOLUMDEN_ONCEKI_OGE = 2
