/*
 * Builds a full-screen editor for the items of one category, plus the row and icon-button
 * composables it uses. The editor reads settings from the given Vitrin but does not change them
 * itself. Each action passes a ProfilAyarlari-to-ProfilAyarlari transform to onAyar, or to onKilit
 * for lock changes, and the screen shows the result once a new vitrin arrives. Custom order is
 * stored per category in icerikSirasi as a complete list of favoriAnahtari keys, always built from
 * the category's full list even while a search narrows the rows. IcerikSatiri picks a stacked or
 * side-by-side layout by width, and DuzenDugmesi draws each edit action with an on or off look.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.yuzey
import com.aldadex.seyir.arayuz.yuzeyAcik
import com.aldadex.seyir.arayuz.zemin
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.KatalogFiltresi
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.Vitrin
import com.aldadex.seyir.veri.favoriAnahtari

/**
 * Width below which an IcerikSatiri or category row switches to the stacked layout.
 */
internal val DAR_SATIR = 520.dp

/**
 * Tam ekranlı içerik düzenleyici. Bir kategorinin içeriklerini üstten alta tek sütunda listeler;
 * her satırda logo, ad ve kilit / gizle / en üste al / yukarı / aşağı düğmeleri bulunur.
 * Liste sonunda Kapat düğmesi vardır.
 */
@Composable
fun IcerikDuzenleyici(
    vitrin: Vitrin,
    kategoriId: String,
    onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    onKilit: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    onKapat: () -> Unit,
) {
    // Hidden, locked and custom-order flags are all read from this value, so a toggle only shows
    // once the caller recomposes with a new vitrin.
    val ayar = vitrin.ayar
    // Kategorinin tüm içerikleri ve bunların anahtar sırası.
    val tumu = remember(vitrin, kategoriId) { vitrin.tumIcerikler(kategoriId) }
    // Keys in the category's full order; moves, "en üste al" and the first/last checks all work on
    // this list, never on the filtered one.
    val sira = remember(tumu) { tumu.map { favoriAnahtari(it) } }
    // rememberSaveable keeps the search text across configuration changes, while the lists above
    // are rebuilt from vitrin.
    var arama by rememberSaveable { mutableStateOf("") }
    // The query and each name both pass through KatalogFiltresi.sadelestir before the substring
    // test, so matching compares normalized forms; a query that is empty after trimming and
    // normalizing shows the whole list.
    val gosterilen = remember(tumu, arama) {
        val aranan = KatalogFiltresi.sadelestir(arama.trim())
        if (aranan.isEmpty()) tumu else tumu.filter { KatalogFiltresi.sadelestir(it.ad).contains(aranan) }
    }
    // Any non-blank search turns off up/down moves for every row, because rows next to each other
    // in the filtered list need not be next to each other in sira.
    val aramaAcik = arama.isNotBlank()
    // Both counts run over the full list, so the header shows category totals whatever the search
    // hides.
    val gizliSayisi = tumu.count { favoriAnahtari(it) in ayar.gizliIcerikler }
    val kilitliSayisi = tumu.count { favoriAnahtari(it) in ayar.kilitliIcerikler }

    Box(modifier = Modifier.fillMaxSize().background(zemin), contentAlignment = Alignment.TopCenter) {
        // The Box centres this column, which is capped at 720dp wide so rows do not stretch on
        // large screens.
        Column(
            modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth().fillMaxHeight().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // weight(1f) gives the list the remaining height, so the Kapat button below stays on
            // screen however long the list grows.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The title, summary and search field form the first lazy item, so they scroll
                // away with the rows.
                item {
                    Text(vitrin.kategoriAdi(kategoriId).orEmpty(), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    // Zero counts are left out; for example 12 items, 2 hidden and none locked
                    // give "12 içerik · 2 gizli".
                    Text(
                        "${tumu.size} içerik" +
                            (if (gizliSayisi > 0) " · $gizliSayisi gizli" else "") +
                            (if (kilitliSayisi > 0) " · $kilitliSayisi kilitli" else ""),
                        color = soluk, fontSize = 13.sp,
                    )
                    Spacer(Modifier.padding(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = arama, onValueChange = { arama = it },
                            modifier = Modifier.weight(1f), singleLine = true,
                            label = { Text("Bu listede içerik ara") }, placeholder = { Text("örn. bein") },
                        )
                        // Özel sıralama varsa onu kaldıran düğme.
                        if (ayar.icerikSirasi[kategoriId] != null) {
                            Spacer(Modifier.width(8.dp))
                            // Removing the category's entry from icerikSirasi drops its custom
                            // order; the button only appears while such an entry exists.
                            OutlinedButton(
                                onClick = {
                                    onAyar { it.copy(icerikSirasi = it.icerikSirasi - kategoriId) }
                                },
                                modifier = Modifier.odakVurgusu(RoundedCornerShape(50)),
                            ) { Text("Sıralamayı sıfırla") }
                        }
                    }
                    Spacer(Modifier.padding(4.dp))
                }
                // Rows are keyed by favoriAnahtari so Compose keeps each row tied to its item when
                // the order or the filter changes; LazyColumn requires these keys to be unique
                // within the list.
                itemsIndexed(gosterilen, key = { _, ic -> favoriAnahtari(ic) }) { idx, _ ->
                val ic = gosterilen[idx]
                val anahtar = favoriAnahtari(ic)
                val gizli = anahtar in ayar.gizliIcerikler
                val kilitli = anahtar in ayar.kilitliIcerikler
                // Asıl (tüm liste) sıradaki konumu; arama açıkken taşıma kapalıdır.
                val asilIdx = sira.indexOf(anahtar)
                val tasinabilir = !aramaAcik
                // Taşıma konum tabanlı: içeriği asıl dizinde bir adım yukarı/aşağı komşusuyla değiştirir.
                fun tasi(yon: Int) {
                    val kime = anahtar
                    onAyar { ay -> ay.copy(
                        icerikSirasi = ay.icerikSirasi + (kategoriId to sira.toMutableList().also { l ->
                            val i = l.indexOf(kime); if (i < 0) return@also
                            val h = i + yon; if (h !in l.indices) return@also
                            l[i] = l[h]; l[h] = kime
                        })
                    ) }
                }
                // Hide and lock flip membership of this key in their sets, so a second press
                // undoes the first. "En üste al" removes the key from a copy of sira and puts it
                // back at index 0; with [a, b, c] and c it stores [c, a, b].
                IcerikSatiri(
                    icerik = ic,
                    gizli = gizli,
                    kilitli = kilitli,
                    tasinabilir = tasinabilir,
                    ilk = asilIdx <= 0,
                    son = asilIdx >= sira.size - 1,
                    onGizle = {
                        val kime = anahtar
                        onAyar { ay -> ay.copy(gizliIcerikler = if (kime in ay.gizliIcerikler) ay.gizliIcerikler - kime else ay.gizliIcerikler + kime) }
                    },
                    onKilit = {
                        val kime = anahtar
                        onKilit { ky -> ky.copy(kilitliIcerikler = if (kime in ky.kilitliIcerikler) ky.kilitliIcerikler - kime else ky.kilitliIcerikler + kime) }
                    },
                    onEnUste = {
                        val kime = anahtar
                        onAyar { ay -> ay.copy(
                            icerikSirasi = ay.icerikSirasi + (kategoriId to sira.toMutableList().also { l ->
                                if (l.remove(kime)) l.add(0, kime)
                            })
                        ) }
                    },
                    onYukari = { tasi(-1) },
                    onAsagi = { tasi(+1) },
                )
                }
            }
            // Kapat only calls onKapat; every change has already been handed to the callbacks as
            // it was made.
            Spacer(Modifier.padding(6.dp))
            Button(
                onClick = onKapat,
                modifier = Modifier.fillMaxWidth().odakVurgusu(),
            ) { Text("Kapat") }
        }
    }
}

/**
 * Draws one editable item row. It only reports presses through its callbacks and keeps no state of
 * its own.
 */
@Composable
internal fun IcerikSatiri(
    icerik: Icerik,
    gizli: Boolean,
    kilitli: Boolean,
    tasinabilir: Boolean,
    ilk: Boolean,
    son: Boolean,
    onGizle: () -> Unit,
    onKilit: () -> Unit,
    onEnUste: () -> Unit,
    onYukari: () -> Unit,
    onAsagi: () -> Unit,
) {
    // Dar alanda kimlik ve düğmeler alt alta, geniş alanda yan yana dizilir.
    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth()
            .background(yuzeyAcik, RoundedCornerShape(8.dp))
            .padding(start = 10.dp),
    ) {
        // For example, a row 480dp wide stacks its parts, while one 600dp wide puts them side by
        // side.
        val dar = maxWidth < DAR_SATIR
        // Kimlik bloğu: logo + ad.
        val kimlik = @Composable { m: Modifier ->
            Row(modifier = m, verticalAlignment = Alignment.CenterVertically) {
                // The logo sits in a fixed 56×36dp box, so names line up whatever size the logo
                // has.
                Box(modifier = Modifier.size(56.dp, 36.dp).background(yuzey, RoundedCornerShape(4.dp))) {
                    Gorsel(icerik.logo, Icons.Filled.Tv, ContentScale.Fit, "")
                }
                Spacer(Modifier.width(10.dp))
                // Hidden items stay in the list, dimmed and struck through, so they can be shown
                // again from here.
                Text(
                    icerik.ad,
                    color = if (gizli) soluk else Color.White,
                    textDecoration = if (gizli) TextDecoration.LineThrough else null,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Düğme grubu.
        val düğmeler = @Composable {
            // The lock button does not use DuzenDugmesi, so it is always active; while locked it
            // takes the vurgu tint.
            IconButton(onClick = onKilit, modifier = Modifier.odakVurgusu(CircleShape)) {
                Icon(
                    if (kilitli) Icons.Filled.Lock else Icons.Filled.LockOpen,
                    contentDescription = if (kilitli) "Kilidi kaldır" else "Kilitle",
                    tint = if (kilitli) vurgu else soluk.copy(alpha = 0.6f),
                )
            }
            DuzenDugmesi(if (gizli) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, if (gizli) "Göster" else "Gizle", true, onGizle)
            // Any row that is not first can use "en üste al", and every row can while searching,
            // because it reorders the full list rather than visible neighbours; for a row already
            // first, remove and re-add at 0 leaves the order as it was.
            DuzenDugmesi(Icons.Filled.VerticalAlignTop, "En üste al", !ilk || !tasinabilir, onEnUste)
            // Up is off for the first row and down for the last; both are off during a search.
            DuzenDugmesi(Icons.Filled.KeyboardArrowUp, "Yukarı taşı", tasinabilir && !ilk, onYukari)
            DuzenDugmesi(Icons.Filled.KeyboardArrowDown, "Aşağı taşı", tasinabilir && !son, onAsagi)
        }
        // Stacked layout puts the identity block above and the buttons on their own right-aligned
        // row; side by side, the identity block takes the width left after the buttons, so long
        // names are cut with an ellipsis instead of pushing the buttons off.
        if (dar) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                kimlik(Modifier.padding(top = 8.dp, end = 10.dp))
                // Düğmeler ayrı satırda, sağa hizalı.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) { düğmeler() }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                kimlik(Modifier.weight(1f))
                düğmeler()
            }
        }
    }
}

/**
 * The IconButton keeps its default enabled state, so an inactive button can still take focus and
 * keeps its place. When etkin is false, a press does nothing and the icon is dimmed.
 */
@Composable
fun DuzenDugmesi(simge: ImageVector, aciklama: String, etkin: Boolean, onClick: () -> Unit) {
    IconButton(onClick = { if (etkin) onClick() }, modifier = Modifier.odakVurgusu(CircleShape)) {
        Icon(simge, contentDescription = aciklama, tint = if (etkin) Color.White else soluk.copy(alpha = 0.35f))
    }
}
