/*
 * Builds one category row for a lazy list. Each item must be a Pair of id and name. The row is
 * highlighted when its id equals etkin, and selecting it passes the id to onSec. Only the row at
 * index sira gets the focus requester.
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

    class KategoriSutunuItem(
        private val items: List<Any?>,
        private val etkin: String?,
        private val sira: Int,
        private val odak: FocusRequester,
        private val onSaga: () -> Unit,
        private val onSec: (String) -> Unit
    ) {
        @Composable
        @Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
        operator fun invoke(scope: LazyItemScope, index: Int) {
            val (id, ad) = items[index] as Pair<String, String>
            val etkinMi = id == etkin
            val temel = if (index == sira) Modifier.focusRequester(odak) else Modifier
            val satirModifier = temel.onPreviewKeyEvent {
                // A key-down right arrow calls onSaga and is consumed; any other event returns
                // false and passes on.
                if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) {
                    onSaga()
                    true
                } else false
            }
            Satir(ad, etkinMi, satirModifier) { onSec(id) }
        }
    }
