/*
 * Builds one channel row for a lazy list. It casts the item at the index to Icerik, marks the row
 * as playing when its id equals oynayanId, and passes a left-arrow handler and the selection
 * callback to Satir. Only the row at odakSirasi carries the focus requester, so requesting focus
 * lands there.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.aldadex.seyir.veri.Icerik

    class KanalSutunuItem(
        private val items: List<Any?>,
        private val oynayanId: String?,
        private val odakSirasi: Int,
        private val odak: FocusRequester,
        private val onSola: () -> Unit,
        private val onSec: (Int) -> Unit
    ) {
        @Composable
        @Suppress("UNUSED_PARAMETER")
        operator fun invoke(scope: LazyItemScope, index: Int) {
            val kanal = items[index] as Icerik
            // The label numbers rows from one, so index 0 named X becomes "1  X".
            val etiket = "${index + 1}  ${kanal.ad}"
            val oynuyor = kanal.id == oynayanId
            val temel = if (index == odakSirasi) Modifier.focusRequester(odak) else Modifier
            val satirModifier = temel.onPreviewKeyEvent {
                // Only a key-down left arrow is consumed; other events return false and keep their
                // normal handling.
                if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) {
                    onSola()
                    true
                } else false
            }
            Satir(etiket, oynuyor, satirModifier) { onSec(index) }
        }
    }
