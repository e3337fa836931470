/*
 * Pointer input handler that detects tap gestures on its element and gives them an onTap callback
 * with an empty body, so a tap runs no action here.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object SesAyariPointerHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = object : (Offset) -> Unit {
                override fun invoke(offset: Offset) {}
            },
        )
    }
}
