package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Play or pause icon shown in the film controls, depending on whether playback is running.
@Composable
private fun PlayPauseIcon(oynuyor: Boolean) {
    // The icon and its screen-reader label name the next action rather than the current state, so
    // both must switch together on oynuyor.
    Icon(
        imageVector = if (oynuyor) Icons.Filled.Pause else Icons.Filled.PlayArrow,
        contentDescription = if (oynuyor) "Duraklat" else "Oynat",
        modifier = Modifier.size(72.dp),
        tint = Color.White,
    )
}
