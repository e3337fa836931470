/*
 * Adds one lazy-list item per category summary, keyed by category id, and passes the callbacks and
 * ilkOdak down unchanged to KategoriDugmeleri. For each row, it works out the hidden and locked
 * flags from the profile settings. It then wraps the buttons in a composable lambda and hands it
 * to KategoriIcerigi. KategoriIcerigi reads the row's available width from BoxWithConstraints and
 * chooses a stacked layout or a side-by-side one. The rows only read ayar; every change leaves
 * through onKilit, onAyar or onIcerigiDuzenle.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.yuzeyAcik
import com.aldadex.seyir.veri.KategoriOzeti
import com.aldadex.seyir.veri.ProfilAyarlari

internal fun LazyListScope.kategoriSatirlari(
    kategoriler: List<KategoriOzeti>,
    sira: List<String>,
    ayar: ProfilAyarlari,
    onKilit: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    onIcerigiDuzenle: (String) -> Unit,
    onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    ilkOdak: FocusRequester,
) {
    // Lazy-list keys must be unique, so each category id may appear only once in kategoriler. The
    // key keeps a row's state tied to its category when the order changes.
    itemsIndexed(
        items = kategoriler,
        key = { _, ozet -> ozet.kategori.id },
    ) { i, ozet ->
        val id = ozet.kategori.id
        // Both flags are plain membership tests, so an id in neither set is shown and unlocked.
        val gizli = id in ayar.gizliKategoriler
        val kilitli = id in ayar.kilitliKategoriler
        // maxWidth seen inside is measured after the 12dp start padding, so the narrow/wide choice
        // uses the inner width.
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .background(yuzeyAcik, RoundedCornerShape(8.dp))
                .padding(start = 12.dp),
        ) {
            // Wrapping the buttons in a lambda lets KategoriIcerigi place them in either layout
            // branch without knowing their parameters.
            val dugmeler = @Composable {
                KategoriDugmeleri(
                    id = id,
                    i = i,
                    kilitli = kilitli,
                    gizli = gizli,
                    sira = sira,
                    kategoriler = kategoriler,
                    onKilit = onKilit,
                    onIcerigiDuzenle = onIcerigiDuzenle,
                    onAyar = onAyar,
                    ilkOdak = ilkOdak,
                )
            }
            KategoriIcerigi(
                ozet = ozet,
                gizli = gizli,
                kilitli = kilitli,
                dugmeler = dugmeler,
            )
        }
    }
}

/** Satırın kimliği (ad, adet; gizliyse soluk, kilitliyse kilit simgesi) ve düğmeleri. */
@Composable
private fun BoxWithConstraintsScope.KategoriIcerigi(
    ozet: KategoriOzeti,
    gizli: Boolean,
    kilitli: Boolean,
    dugmeler: @Composable () -> Unit,
) {
    // kimlik takes a Modifier so each layout can supply its own: padding when stacked, weight(1f)
    // when side by side.
    val kimlik = @Composable { m: Modifier ->
        Row(modifier = m, verticalAlignment = Alignment.CenterVertically) {
            if (kilitli) Icon(Icons.Filled.Lock, null, Modifier.size(16.dp), tint = vurgu)
            // weight(1f, fill = false) lets a long name shrink and end in an ellipsis, so the
            // count stays visible. The weight does not stretch a short name.
            Text(
                ozet.kategori.ad,
                modifier = Modifier.weight(1f, fill = false).padding(horizontal = 6.dp),
                color = if (gizli) soluk else Color.White,
                textDecoration = if (gizli) TextDecoration.LineThrough else null,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text("${ozet.adet}", color = soluk, fontSize = 12.sp)
        }
    }
    // Dar satırda kimlik ve düğmeler alt alta, genişte yan yana dizilir.
    if (maxWidth < DAR_SATIR) {
        // In the stacked layout, the identity row sits on top with top and end padding, and the
        // buttons sit below it.
        Column {
            kimlik(Modifier.padding(top = 8.dp, end = 10.dp))
            // fillMaxWidth with Arrangement.End pushes the buttons to the right edge of the row.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) { dugmeler() }
        }
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the identity whatever width remains after the buttons are measured,
            // which keeps the buttons at the end.
            kimlik(Modifier.weight(1f))
            dugmeler()
        }
    }
}
