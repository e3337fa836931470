/*
 * Suspending pointer loop that turns each mouse move into an increment of a shared counter and
 * sets a mouse-in-use flag, which other composables can observe.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType

/**
 * Fare hareketlerini dinler: fareyle yapılan her harekette kontrol tetiğini
 * artırır ve fare kullanıldığını işaretler.
 */
internal suspend fun PointerInputScope.fareHareketleriniIzle(
    kontrolTetik: MutableIntState,
    fare: MutableState<Boolean>,
) = awaitPointerEventScope {
    // Loops until the enclosing coroutine is cancelled and never returns on its own.
    while (true) {
        val olay = awaitPointerEvent()
        // Presses, scrolls, and touch or stylus moves leave both states unchanged.
        val mouseHareketi = olay.type == PointerEventType.Move &&
            olay.changes.any { it.type == PointerType.Mouse }
        if (mouseHareketi) {
            kontrolTetik.intValue += 1
            fare.value = true
        }
    }
}
