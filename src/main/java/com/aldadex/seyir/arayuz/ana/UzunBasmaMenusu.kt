/*
 * Shows a long-press menu as a full-screen dimmed overlay with a centered card that holds a title
 * and one row per option. On launch, focus goes to the first row. The up and down keys move focus
 * between rows, and the left and right keys are swallowed. Each row records its index in
 * odakSirasi when it gains focus, and git steps from that index. Tapping the backdrop calls
 * onKapat, and tapping a row calls onSec with that option.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.yuzey
import com.aldadex.seyir.arayuz.yuzeyAcik
import com.aldadex.seyir.veri.MenuEylemi

import kotlin.ranges.coerceIn

/**
 * Uzun-basma popup'ı. Focus-driven: ilk seçenekte odak yakalar, yön tuşlarıyla
 * maddeler arası gezilir, dışarıya focus çıkmaz.
 */
@Composable
fun UzunBasmaMenusu(
    baslik: String,
    secenekler: List<MenuEylemi>,
    onSec: (MenuEylemi) -> Unit,
    onKapat: () -> Unit,
) {
    // One FocusRequester per option, in the same order, rebuilt whenever the secenekler list
    // changes.
    val odaklar = remember(secenekler) { secenekler.map { FocusRequester() } }
    // Written only by the rows' onFocusChanged, so it reflects where focus actually landed, not
    // where git asked it to go.
    var odakSirasi by remember { mutableIntStateOf(0) }

    LaunchedEffect(odaklar) {
        // On an empty list, first() throws and runCatching absorbs it, so no row gets focus.
        runCatching { odaklar.first().requestFocus() }
    }

    // Sıra, odak değişince onFocusChanged ile güncellenir.
    fun git(adim: Int) {
        // The index is clamped to the list, so with 3 options and odakSirasi = 2, pressing down
        // gives 3, which is coerced to 2 and keeps focus on the last row.
        val yeni = (odakSirasi + adim).coerceIn(odaklar.indices)
        // Only requests focus; odakSirasi changes afterwards, through the row's focus callback.
        runCatching { odaklar[yeni].requestFocus() }
    }

    // With indication = null, a backdrop tap shows no ripple and only closes the menu.
    val karanlikOdak = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xB3000000))
            .clickable(interactionSource = karanlikOdak, indication = null) { onKapat() }
            .onPreviewKeyEvent { olay ->
                if (olay.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Preview events reach this outer Box before the focused row, and returning true
                // consumes the key so default focus traversal never runs.
                when (olay.key) {
                    Key.DirectionUp -> { git(-1); true }
                    Key.DirectionDown -> { git(1); true }
                    // Seçenekler arası gezinmede yanlara çıkılmasın; odak maddelerde kalsın.
                    Key.DirectionLeft, Key.DirectionRight -> true
                    else -> false
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The card's empty clickable absorbs taps inside it so they do not fall through to the
        // backdrop's onKapat.
        val kartOdak = remember { MutableInteractionSource() }
        Column(
            modifier = Modifier
                .width(300.dp)
                .background(yuzey, RoundedCornerShape(14.dp))
                .clickable(interactionSource = kartOdak, indication = null) { }
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The title is cut to two lines with an ellipsis.
            Text(
                baslik, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 4.dp, bottom = 6.dp),
            )
            // Each row binds the requester at its own index, so the rows and odaklar must stay in
            // step.
            secenekler.forEachIndexed { indeks, eylem ->
                Text(
                    eylem.baslik,
                    fontSize = 15.sp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(odaklar[indeks])
                        .onFocusChanged { durum -> if (durum.isFocused) odakSirasi = indeks }
                        .odakVurgusu(RoundedCornerShape(8.dp), 1.02f)
                        .background(yuzeyAcik, RoundedCornerShape(8.dp))
                        .clickable { onSec(eylem) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                )
            }
        }
    }
}
