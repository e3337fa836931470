/*
 * Renders the live TV tab. It takes the live-tab categories from the Vitrin and keeps the chosen
 * category id in saveable state, where null means all channels. From that it builds a sorted
 * channel list. Depending on the available width it shows either a fixed side column of category
 * rows or a horizontal strip of pills above the list. Both layouts only write the selection back
 * into `secili`, which recomputes the list. Playing, favourites, context menus, editing and
 * unlocking are all passed on to AnaEylemler.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.arayuz.IcerikListesi
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.yuzey
import com.aldadex.seyir.arayuz.yuzeyAcik
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.KategoriDuzeni
import com.aldadex.seyir.veri.KategoriOzeti
import com.aldadex.seyir.veri.MenuHedefi
import com.aldadex.seyir.veri.Sekme
import com.aldadex.seyir.veri.Vitrin

// Bu genişlik ve üstünde kategori listesi kanalların yanında gösterilir.
private val GENIS_ESIK = 760.dp

/**
 * Shared label for the locked-category entry, used by both the side column and the narrow strip.
 */
const val KILITLI_YAZISI = "🔒 Kilitli kategoriler"

/** Canlı TV sekmesi; genişlikte sol kategori listesi, dar ekranda üstte şerit sunar. */
@Composable
fun CanliSayfa(vitrin: Vitrin, favoriler: Set<String>, e: AnaEylemler) {
    // Keyed on the Vitrin instance, so categories are recomputed only when a different Vitrin is
    // passed in, not on every recomposition.
    val kategoriler = remember(vitrin) { vitrin.kategoriler(Sekme.CANLI) }
    // Stores a category id rather than an object, so it can be saved and survive configuration
    // changes. null stands for the "Tümü" entry.
    var secili by rememberSaveable { mutableStateOf<String?>(null) }

    // null = "Tümü": görünen içeriklerdeki tüm canlı kanallar.
    val liste = remember(vitrin, secili) {
        // The elvis fallback runs whenever the left side yields null. That happens when nothing is
        // selected, and also whenever the `icerikler` call itself gives null.
        val ham = secili?.let { vitrin.icerikler(it) }
            ?: vitrin.gorunenler.filter { it.tur == IcerikTuru.CANLI }
        // Sorted with the user's ordering setting. Because the remember is keyed on both vitrin
        // and secili, choosing a category re-filters and re-sorts.
        KategoriDuzeni.sirala(ham, vitrin.ayar.siralama)
    }

    // Held as a lambda so the same channel list can be placed in either layout. Play receives the
    // whole filtered list plus the tapped item, so playback runs within the current category.
    val kanallar: @Composable () -> Unit = {
        IcerikListesi(
            liste = liste, favoriler = favoriler, bosMesaji = "Bu kategoride kanal yok.",
            onOynat = { e.oynat(liste, it) }, onFavori = e.listemDegistir,
            onMenu = { ic, odak -> e.menuAc(MenuHedefi.Icerigi(ic), odak) }, akis = e.akis,
        )
    }

    // The top padding of MENU_BOSLUGU applies to both layouts. maxWidth below is measured after
    // this padding.
    BoxWithConstraints(Modifier.fillMaxSize().padding(top = MENU_BOSLUGU)) {
        // For example, a 800dp width gives the side-by-side layout, while 600dp gives the strip
        // layout.
        if (maxWidth >= GENIS_ESIK) {
            Row(Modifier.fillMaxSize()) {
                // The category column has a fixed 280dp width. The channel list takes whatever
                // width remains.
                Column(Modifier.width(280.dp).fillMaxHeight()) {
                    SayfaBasligi("Canlı TV", null)
                    DuzenleSatiri { e.duzenle(Sekme.CANLI) }
                    LazyColumn(contentPadding = PaddingValues(start = RAF_KENARI - 10.dp, bottom = 24.dp)) {
                        // "Tümü" shows no count, and clicking it clears the selection back to
                        // null.
                        item { KategoriSatiri("Tümü", adet = null, secili = secili == null) { secili = null } }
                        // Keying by category id keeps each row's remembered FocusRequester
                        // attached to its category when the order changes. LazyColumn requires
                        // these ids to be unique.
                        items(kategoriler, key = { it.kategori.id }) { oz ->
                            KategoriSatiri(
                                oz.kategori.ad, oz.adet, secili = secili == oz.kategori.id,
                                onMenu = { odak -> e.menuAc(MenuHedefi.Kategorisi(oz.kategori.id, oz.kategori.ad), odak) },
                            ) { secili = oz.kategori.id }
                        }
                        // Appears only when the Vitrin reports locked content. It is never drawn
                        // as selected, and it runs the unlock action instead of changing `secili`.
                        if (vitrin.kilitVar) {
                            item { KategoriSatiri(KILITLI_YAZISI, adet = null, secili = false, onClick = e.kilidiAc) }
                        }
                    }
                }
                // weight(1f) lets the channel list fill the width left over after the 280dp
                // column.
                Column(Modifier.weight(1f).padding(end = RAF_KENARI)) { kanallar() }
            }
        } else {
            // Narrow layout: the category strip sits above the channel list in one column.
            Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                SeritSecici(
                    kategoriler = kategoriler,
                    secili = secili,
                    onDuzenle = { e.duzenle(Sekme.CANLI) },
                    onKilit = if (vitrin.kilitVar) e.kilidiAc else null,
                    onMenu = { id, ad, odak -> e.menuAc(MenuHedefi.Kategorisi(id, ad), odak) },
                    onSec = { secili = it },
                )
                kanallar()
            }
        }
    }
}

/** Geniş moddaki "Kategorileri düzenle" bağlantısı. */
@Composable
private fun DuzenleSatiri(onClick: () -> Unit) {
    // Subtracting 10dp from the start padding and then adding 10dp of inner padding puts the text
    // at RAF_KENARI. The focus highlight and click area extend 10dp further out.
    Text(
        text = "Kategorileri düzenle",
        modifier = Modifier.padding(start = RAF_KENARI - 10.dp, bottom = 8.dp)
            .odakVurgusu(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 6.dp),
        color = vurgu, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
    )
}

/** Tek kategori seçim satırı; seçiliyken vurgu rengiyle yanar. Bilgi yoksa adet gizlenir. */
@Composable
internal fun KategoriSatiri(ad: String, adet: Int?, secili: Boolean, onMenu: ((FocusRequester) -> Unit)? = null, onClick: () -> Unit) {
    // Remembered once per row and passed to onMenu on a long press, together with the request to
    // open the menu.
    val odak = remember { FocusRequester() }
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)
            .focusRequester(odak)
            .odakVurgusu(RoundedCornerShape(8.dp), 1.02f)
            .background(if (secili) vurgu.copy(alpha = 0.16f) else Color.Transparent, RoundedCornerShape(8.dp))
            .combinedClickable(onClick = onClick, onLongClick = onMenu?.let { { it(odak) } })
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) with a single ellipsized line keeps long names from pushing the count off the
        // row.
        Text(
            text = ad, modifier = Modifier.weight(1f),
            color = if (secili) vurgu else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (secili) FontWeight.SemiBold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis, maxLines = 1,
        )
        // A null count is not drawn at all; "Tümü" and the locked entry pass null.
        adet?.let { Text(it.toString(), color = soluk, fontSize = 12.sp) }
    }
}

/** Dar ekranda kategorilerin yatay şeridi; başa "Düzenle" ve "Tümü" hapları eklenir. Uzun basma menüyü açar. */
@Composable
private fun SeritSecici(
    kategoriler: List<KategoriOzeti>, secili: String?, onDuzenle: () -> Unit,
    onKilit: (() -> Unit)?, // yalnızca kilitli kategori varsa verilir
    onMenu: (String, String, FocusRequester) -> Unit, onSec: (String?) -> Unit,
) {
    // The null id stands for "Tümü" and is placed first. With two categories, for example, this
    // list holds three pills.
    val ogeler = listOf<Pair<String?, String>>(null to "Tümü") +
        kategoriler.map { it.kategori.id to it.kategori.ad }
    val durum = rememberLazyListState()
    // The same LazyListState drives both the LazyRow and KaydirmaOklari, so both read one scroll
    // position.
    KaydirmaOklari(durum) {
        LazyRow(Modifier.padding(vertical = 8.dp), state = durum,
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The edit pill is outside `ogeler`, so it can never be selected and has no long-press
            // menu.
            item { Text("Düzenle",
                modifier = Modifier.odakVurgusu(RoundedCornerShape(50))
                    .background(yuzey, RoundedCornerShape(50)).clickable(onClick = onDuzenle)
                    .padding(horizontal = 14.dp, vertical = 8.dp), color = vurgu) }
            // These items have no key, so each remembered FocusRequester belongs to a position in
            // the strip.
            items(ogeler) { (id, ad) ->
                val odak = remember { FocusRequester() }
                // When secili is null, only the "Tümü" pill matches, since its id is also null.
                val seciliMi = id == secili
                Text(
                    ad,
                    modifier = Modifier.focusRequester(odak).odakVurgusu(RoundedCornerShape(50))
                        .background(if (seciliMi) vurgu.copy(alpha = 0.16f) else yuzey, RoundedCornerShape(50))
                        .combinedClickable(onClick = { onSec(id) }, onLongClick = id?.let { { onMenu(it, ad, odak) } })
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = if (seciliMi) vurgu else MaterialTheme.colorScheme.onSurface, maxLines = 1,
                )
            }
            // The locked pill comes last, after all category pills, and uses the lighter surface
            // colour and muted text.
            if (onKilit != null) {
                item {
                    Text(
                        KILITLI_YAZISI,
                        modifier = Modifier.odakVurgusu(RoundedCornerShape(50))
                            .background(yuzeyAcik, RoundedCornerShape(50)).clickable(onClick = onKilit)
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        color = soluk, maxLines = 1,
                    )
                }
            }
        }
    }
}
