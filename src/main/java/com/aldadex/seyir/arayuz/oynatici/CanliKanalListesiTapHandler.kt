/*
 * A stateless singleton, so every pointerInput use shares one handler; the empty onTap still makes
 * detectTapGestures consume each completed tap.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

    // Consumes taps without acting on them.
    internal object CanliKanalListesiTapHandler : PointerInputEventHandler {
        override suspend fun PointerInputScope.invoke() {
            detectTapGestures(onTap = { })
        }
    }
