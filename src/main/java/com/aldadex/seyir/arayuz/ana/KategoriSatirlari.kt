package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.aldadex.seyir.arayuz.yuzeyAcik
import com.aldadex.seyir.veri.KategoriOzeti
import com.aldadex.seyir.veri.ProfilAyarlari

/**
 * Adds one item per category. With an empty list, no row attaches ilkOdak.
 */
internal fun LazyListScope.kategoriSatirlari(
    kategoriler: List<KategoriOzeti>,
    sira: List<String>,
    ayar: ProfilAyarlari,
    onKilit: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    onIcerigiDuzenle: (String) -> Unit,
    onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    ilkOdak: FocusRequester,
) {
    // Keying by category id keeps each row's state and focus with its category when the order
    // changes.
    itemsIndexed(
        items = kategoriler,
        key = { _, ozet -> ozet.kategori.id },
    ) { i, ozet ->
        val id = ozet.kategori.id
        // An id in neither set shows as visible and unlocked.
        val gizli = id in ayar.gizliKategoriler
        val kilitli = id in ayar.kilitliKategoriler
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .background(yuzeyAcik, RoundedCornerShape(8.dp))
                .padding(start = 12.dp),
        ) {
            // The buttons are passed as a slot so KategoriIcerigi decides where they sit in the
            // row.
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
