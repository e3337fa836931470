/*
 * Overlays left and right arrow buttons on any list content whose LazyListState is passed in,
 * showing them only while a mouse hovers over the box. A pointer loop on the outer Box sets a
 * hover flag held in Compose state, so changing it recomposes which arrows appear. Each arrow
 * shows only when the list can still scroll that way. A tap launches an animated scroll by part of
 * the viewport width in the remembered coroutine scope.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fraction of the visible width moved per press, so part of the previous view stays on screen; a
 * 1000 px viewport scrolls 800 px.
 */
private const val SAYFA_PAYI = 0.8F

/**
 * Fare imleci listenin üzerindeyken kenarlarda kaydırma okları gösterir;
 * oklara basınca liste, görünür genişliğin SAYFA_PAYI kadarı
 * sağa/sola animasyonlu olarak kayar.
 */
@Composable
fun KaydirmaOklari(
    durum: LazyListState,
    modifier: Modifier = Modifier,
    icerik: @Composable BoxScope.() -> Unit,
) {
    // Only mouse Enter/Move set this and only mouse Exit clears it, so touch-only input never
    // shows the arrows.
    var fareUstunde by remember { mutableStateOf(false) }
    val kapsam = rememberCoroutineScope()

    Box(
        modifier =
            modifier.pointerInput(Unit) {
                // The loop runs until the pointerInput block is cancelled, and it never consumes
                // events.
                awaitPointerEventScope {
                    while (true) {
                        // The Initial pass reaches this Box before its children, and since nothing
                        // is consumed, the list still gets its own drags and clicks.
                        val olay = awaitPointerEvent(PointerEventPass.Initial)
                        // Yalnızca fare olaylarını dikkate al.
                        if (olay.changes.any { it.type == PointerType.Mouse }) {
                            // Other event types, such as Press, Release or Scroll, leave the flag
                            // as it was.
                            when (olay.type) {
                                PointerEventType.Enter,
                                PointerEventType.Move,
                                -> fareUstunde = true
                                PointerEventType.Exit -> fareUstunde = false
                            }
                        }
                    }
                }
            },
    ) {
        icerik()

        // The arrows are drawn after icerik, so they sit on top of it; at the list's start
        // canScrollBackward is false and the left arrow is hidden.
        if (fareUstunde && durum.canScrollBackward) {
            Ok(
                simge = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                aciklama = "Sola kaydır",
                modifier = Modifier.align(Alignment.CenterStart),
                onBas = { kaydir(durum, kapsam, yon = -1) },
            )
        }
        if (fareUstunde && durum.canScrollForward) {
            Ok(
                simge = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                aciklama = "Sağa kaydır",
                modifier = Modifier.align(Alignment.CenterEnd),
                onBas = { kaydir(durum, kapsam, yon = 1) },
            )
        }
    }
}

@Composable
private fun Ok(
    simge: ImageVector,
    aciklama: String,
    modifier: Modifier,
    onBas: () -> Unit,
) {
    // A 44 dp translucent dark circle; detectTapGestures calls onBas once per completed tap.
    Box(
        modifier =
            modifier
                .padding(horizontal = 4.dp)
                .size(44.dp)
                .background(Color(0xCC000000), CircleShape)
                .pointerInput(Unit) { detectTapGestures(onTap = { onBas() }) },
        contentAlignment = Alignment.Center,
    ) {
        Icon(simge, contentDescription = aciklama, modifier = Modifier.size(32.dp), tint = Color.White)
    }
}

/**
 * The width is read at press time, so the amount follows the current size. A 1200 px viewport with
 * yon = -1 gives animateScrollBy(-960f), toward the start.
 */
private fun kaydir(
    durum: LazyListState,
    kapsam: kotlinx.coroutines.CoroutineScope,
    yon: Int,
) {
    var sayfaGenisligi = durum.layoutInfo.viewportSize.width
    var kaydirmaMiktari = sayfaGenisligi * SAYFA_PAYI
    kapsam.launch {
        // yon = +1: sağ ok, -1: sol ok
        durum.animateScrollBy(yon * kaydirmaMiktari)
    }
}
