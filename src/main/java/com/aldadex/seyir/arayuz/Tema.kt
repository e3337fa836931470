/*
 * Defines a dark colour palette, an app-wide theme wrapper, and a modifier that enlarges and
 * outlines a focused element. The colour constants feed a private Material colour scheme, which
 * SeyirTema installs around its content inside a full-size surface inset by the safe drawing area.
 * odakVurgusu reuses the accent colour for its border.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/** Uygulama genelinde kullanılan karanlık tema renkleri. */
val zemin = Color(0xFF0E0F13)
val yuzey = Color(0xFF181A21)
val yuzeyAcik = Color(0xFF242733)
val vurgu = Color(0xFFF5A524)
val soluk = Color(0xFF9097A6)
val hataRengi = Color(0xFFFF6B6B)

/**
 * Colour slots not named here keep the darkColorScheme defaults; secondaryContainer is the accent
 * at 22% opacity.
 */
private val Renkler = darkColorScheme(
    primary = vurgu,
    onPrimary = Color(0xFF1A1200),
    secondaryContainer = vurgu.copy(alpha = 0.22f),
    onSecondaryContainer = vurgu,
    error = hataRengi,
    background = zemin,
    onBackground = Color(0xFFECEEF2),
    surface = yuzey,
    onSurface = Color(0xFFECEEF2),
    surfaceVariant = yuzeyAcik,
    onSurfaceVariant = soluk
)

/**
 * Uygulamanın tamamını kuşatan tema kabı.
 * İçerik, ekran kenarlarına yapışmasın diye güvenli çizim alanı kadar içeri çekilir.
 */
@Composable
fun SeyirTema(icerik: @Composable () -> Unit) {
    MaterialTheme(colorScheme = Renkler) {
        // Inner text and icons default to onBackground, which is the light colour also used for
        // onSurface.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
            color = zemin,
            contentColor = Renkler.onBackground,
            content = icerik
        )
    }
}

/**
 * Odak vurgusu: odaklandığında eleman büyür ve kenarı vurgu rengiyle çizilir.
 */
fun Modifier.odakVurgusu(
    sekil: Shape = RoundedCornerShape(12.dp),
    buyume: Float = 1.04f
): Modifier = composed {
    // The state is remembered inside composed, so each element using this modifier keeps its own
    // focus flag.
    var odakta by remember { mutableStateOf(false) }
    // Animates the scale between 1 and buyume (with the default, from 1.0 to 1.04) instead of
    // jumping.
    val olcek by animateFloatAsState(if (odakta) buyume else 1f, label = "odak")

    // hasFocus also counts a focused descendant, so a container stays highlighted while focus is
    // inside it. graphicsLayer scaling changes only drawing, not the measured size, so
    // neighbouring elements do not move.
    onFocusChanged { odakta = it.isFocused || it.hasFocus }
        .graphicsLayer { scaleX = olcek; scaleY = olcek }
        .border(
            width = 2.dp,
            color = if (odakta) vurgu else Color.Transparent,
            shape = sekil
        )
}
