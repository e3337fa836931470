package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.aldadex.seyir.arayuz.vurgu

// Shared gradient brushes and the bar width.
private val UstGolge = Brush.verticalGradient(listOf(Color(0xCC000000), Color.Transparent))
private val AltGolge = Brush.verticalGradient(listOf(Color.Transparent, Color(0xE6000000)))
private val DAR_SERIT = 600.dp

/**
 * Film oynatıcı denetimleri. Görünürlüğü dışarıdan [gorunur] alır; solarak
 * belirir ve solarak kaybolur.
 */
@Composable
fun FilmKontrolleri(
    gorunur: Boolean,
    baslik: String,
    oynuyor: Boolean,
    konumMs: Long,
    sureMs: Long,
    sonrakiVar: Boolean,
    onGeri: () -> Unit,
    onOynatDuraklat: () -> Unit,
    onSar: (Long) -> Unit,
    onKonumaGit: (Long) -> Unit,
    onSonraki: () -> Unit,
    tamEkran: TamEkranDenetimi,
    tv: Boolean,
    onAyarlar: () -> Unit,
    onBilgi: () -> Unit,
    dondurme: EkranDondurme?,
    ilkDugme: FocusRequester? = null,
    onCubukOdagi: ((Boolean) -> Unit)? = {},
) {
    AnimatedVisibility(
        visible = gorunur,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // These arguments are positional, so their order must match the parameter order of
        // FilmKontrolleriIcerigi.
        FilmKontrolleriIcerigi(
            onOynatDuraklat, onCubukOdagi, onGeri, baslik, oynuyor, konumMs, sureMs, onKonumaGit,
            ilkDugme, onSar, sonrakiVar, onSonraki, dondurme, tv, onBilgi, onAyarlar, tamEkran,
        )
    }
}

// ════════════════════════════════════════════════════════════════════
// Parçalar
// ════════════════════════════════════════════════════════════════════

/** İlerleme çubuğu; sürükleme sırasında akıcı ilerlemek için yerel önizleme. */
@Composable
private fun IlerlemeCubugu(konumMs: Long, sureMs: Long, onKonumaGit: (Long) -> Unit) {
    // While a drag is in progress this holds the thumb's fraction. Null means the bar follows the
    // player position. It is cleared on release so later position updates take over again.
    var surukleniyor by remember { mutableStateOf<Float?>(null) }
    // A zero or negative duration gives 0 instead of dividing by it. The ratio is clamped to 0..1,
    // so a position past the end still draws a full bar. For example, 30_000 of 120_000 ms gives
    // 0.25.
    val oran = if (sureMs > 0) (konumMs.toFloat() / sureMs).coerceIn(0f, 1f) else 0f
    val deger = surukleniyor ?: oran
    // A seek is sent only once, on release. Releasing at 0.5 of 120_000 ms seeks to 60_000.
    Slider(
        value = deger,
        onValueChange = { surukleniyor = it },
        onValueChangeFinished = {
            surukleniyor?.let { onKonumaGit((it * sureMs).toLong()) }
            surukleniyor = null
        },
        enabled = sureMs > 0,
        colors = SliderDefaults.colors(
            thumbColor = vurgu,
            activeTrackColor = vurgu,
            inactiveTrackColor = Color(0x55FFFFFF),
        ),
    )
}
