/*
 * Renders one episode row for each list index. It casts the item to Bolum and looks up its
 * progress ratio under a "bolum-" id key. Focus is attached only to the resume row.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.aldadex.seyir.veri.Bolum
import com.aldadex.seyir.veri.Sezon

class BolumSatiriIcerik(
    private val items: List<*>,
    private val oranlar: Map<String, Float>,
    private val devamSirasi: Int?,
    private val bolumOdagi: FocusRequester,
    private val onOynat: (List<Bolum>, Int) -> Unit,
    private val sezon: Sezon,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val b = items[index] as Bolum
        val oran = oranlar["bolum-${b.id}"]
        // Only the row at devamSirasi gets the focus requester, and a null devamSirasi matches no
        // index.
        val modifier = if (index == devamSirasi) Modifier.focusRequester(bolumOdagi) else Modifier
        // The callback is rebuilt only when onOynat, sezon or index changes, so recomposition
        // reuses the same instance.
        val oynat = remember(onOynat, sezon, index) { SezonOynat(onOynat, sezon, index) }
        BolumSatiri(b, oran, modifier, oynat)
    }
}
