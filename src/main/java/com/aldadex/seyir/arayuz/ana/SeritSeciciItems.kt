/*
 * Draws one lane-selector entry as a pill-shaped text chip, highlighted when its id equals secili,
 * reporting taps to onSec and long presses on entries with an id to onMenu along with the chip's
 * focus requester.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.yuzeyAcik

/** Content of one chip in the lane selector list: click selects, long click opens the menu. */
internal class SeritSeciciItems(
    private val items: List<Pair<String?, String>>,
    private val secili: String?,
    private val onSec: (String?) -> Unit,
    private val onMenu: (String, String, FocusRequester) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val (id, ad) = items[index]
        // A null id also matches a null secili, so the null entry shows as selected when nothing
        // is chosen.
        val seciliMi = id == secili
        // Remembered so one requester stays attached across recompositions; it is passed to onMenu
        // with the id and label.
        val odak = remember { FocusRequester() }
        val renk = if (seciliMi) {
            Color.Black
        } else {
            MaterialTheme.colorScheme.onSurface
        }
        val modifier = Modifier
            .focusRequester(odak)
            .odakVurgusu(RoundedCornerShape(50))
            .background(
                if (seciliMi) {
                    vurgu
                } else {
                    yuzeyAcik
                },
                RoundedCornerShape(50)
            )
        // Only entries with an id get a long-click menu
        val menu = if (id != null) {
            // Keyed on onMenu, id and ad so a new lambda is built only when one of these changes.
            remember(onMenu, id, ad) {
                { onMenu(id, ad, odak) }
            }
        } else {
            null
        }
        val tiklama = remember(onSec, id) {
            { onSec(id) }
        }
        // A null onLongClick leaves long press without an action, so null-id entries respond only
        // to clicks.
        val tiklanabilirModifier = modifier.combinedClickable(
            onClick = tiklama,
            onLongClick = menu
        )
        Text(
            text = ad,
            color = renk,
            maxLines = 1,
            modifier = tiklanabilirModifier.padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }
}
