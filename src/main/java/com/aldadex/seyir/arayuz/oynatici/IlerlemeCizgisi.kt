/*
 * Draws a 3 dp track in the light surface colour with an inner box in the accent colour across the
 * given share of its width.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.yuzeyAcik

/** İnce ilerleme çizgisi: [oran] (0..1) kadarı vurgu rengiyle dolu bir iz. */
@Composable
fun IlerlemeCizgisi(oran: Float, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().height(3.dp).background(yuzeyAcik)) {
        // The ratio is clamped first, so 1.4 fills the whole track and -0.2 leaves it empty.
        Box(Modifier.fillMaxHeight().fillMaxWidth(oran.coerceIn(0f, 1f)).background(vurgu))
    }
}
