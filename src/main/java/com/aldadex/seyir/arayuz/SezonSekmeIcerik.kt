/*
 * Draws one pill-shaped season tab for each index, labelled with the season number. A click
 * selects that season by writing the tab's index into the shared seciliSezon state. Every tab
 * reads that state, so all tabs recompose when it changes, and the tab whose index matches takes
 * the highlight colours.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.aldadex.seyir.veri.Sezon

class SezonSekmeIcerik(
    private val items: List<*>,
    private val seciliSezon: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val s = items[index] as Sezon
        // Selection is by list position, not by season number: seciliSezon holds 2 for the third
        // tab whatever its no is.
        val secili = index == seciliSezon.intValue
        val etiket = "${s.no}. Sezon"
        val yaziRengi = if (secili) Color(0xFF1A1200) else MaterialTheme.colorScheme.onSurface
        val modifier = Modifier.odakVurgusu(CircleShape)
            .background(if (secili) vurgu else yuzeyAcik, CircleShape)
        // Remembered per state and index, so each tab keeps a stable click callback.
        val sec = remember(seciliSezon, index) { SezonSec(index, seciliSezon) }
        val tiklanir = modifier.clickable(onClick = sec)
        Text(
            text = etiket, color = yaziRengi,
            modifier = tiklanir.padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}
