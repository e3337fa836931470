/*
 * Builds the Compose overlays drawn on top of the player: the film controls, the live channel
 * strip, an error message box and a "next episode" prompt. FilmKontrolleri and KanalSeridi each
 * wrap their content in a fade-in/fade-out AnimatedVisibility and pass their callbacks straight
 * down to the scope-bound builders. Those builders read the available width through
 * BoxWithConstraints and compare it with DAR_SERIT to pick a narrow or wide layout. Shared pieces
 * such as KontrolDugmesi, AyarlarDugmesi, TamEkranDugmesi and DondurmeDugmesi keep the buttons
 * alike in both overlays. No state is shared between calls apart from the slider's local drag
 * value.
 */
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
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.ui.graphics.vector.ImageVector
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.SimdiSonra
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.aldadex.seyir.arayuz.soluk
import androidx.compose.material.icons.outlined.Replay
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import com.aldadex.seyir.veri.sureMetni
import kotlin.time.Clock
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.ui.focus.focusRequester
import androidx.compose.foundation.layout.size
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.Info

// Shared gradient brushes and the bar width.
private val UstGolge = Brush.verticalGradient(listOf(Color(0xCC000000), Color.Transparent))
/**
 * Runs from transparent at the top to dark at the bottom; it is the background of both the film
 * bottom bar and the channel strip, so text over the video stays readable.
 */
private val AltGolge = Brush.verticalGradient(listOf(Color.Transparent, Color(0xE6000000)))
/**
 * Width threshold for both layouts; the test is strictly "less than", so a 599.dp strip uses the
 * narrow layout and a 600.dp strip uses the wide one.
 */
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
    // The content lambda runs only while visible or fading out, and it gives the
    // AnimatedVisibilityScope receiver that the overload below needs, so that overload can only be
    // reached from here.
    AnimatedVisibility(
        visible = gorunur,
        modifier = Modifier.fillMaxSize(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // These arguments are positional, so their order must match the parameter order of the
        // AnimatedVisibilityScope.FilmKontrolleri overload below.
        FilmKontrolleri(
            baslik, oynuyor, konumMs, sureMs, onOynatDuraklat, onSar, onKonumaGit, onSonraki, sonrakiVar,
            onGeri, tv, ilkDugme, onCubukOdagi, dondurme, {}, onBilgi, onAyarlar, tamEkran,
        )
    }
}

// ════════════════════════════════════════════════════════════════════
// Parçalar
// ════════════════════════════════════════════════════════════════════

/** İlerleme çubuğu; sürükleme sırasında akıcı ilerlemek için yerel önizleme. */
@Composable
private fun IlerlemeCubugu(konumMs: Long, sureMs: Long, onKonumaGit: (Long) -> Unit) {
    // Holds the thumb fraction while the user drags; null means the slider follows the player's
    // position.
    var surukleniyor by remember { mutableStateOf<Float?>(null) }
    // Example: konumMs 30_000 with sureMs 120_000 gives 0.25. With no duration the fraction stays
    // 0 rather than dividing by zero, and coerceIn keeps a position past the end at 1.
    val oran = if (sureMs > 0) (konumMs.toFloat() / sureMs).coerceIn(0f, 1f) else 0f
    // The local drag value takes priority, so position updates arriving during a drag do not pull
    // the thumb back.
    val deger = surukleniyor ?: oran
    // Seeking happens once, on release: a drag ending at 0.5 with sureMs 120_000 calls
    // onKonumaGit(60_000). Clearing surukleniyor afterwards hands the thumb back to konumMs. The
    // slider is disabled until a duration is known.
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

/** Tam ekran dugmesi; desteklenmiyorsa hic gosterilmez. */
@Composable
private fun TamEkranDugmesi(tamEkran: TamEkranDenetimi) {
    // Returning before emitting anything leaves no empty slot in the button row.
    if (!tamEkran.destekleniyor) return
    // The state is read once per composition; both the icon and the label come from this single
    // value.
    val acik = tamEkran.acik()
    KontrolDugmesi(
        simge = if (acik) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
        aciklama = if (acik) "Tam ekrandan çık (F)" else "Tam ekran (F)",
        onClick = { tamEkran.degistir() },
    )
}

/** Yan/dik cevirme dugmesi; dondurme yoksa hic gosterilmez. */
@Composable
private fun DondurmeDugmesi(dondurme: EkranDondurme?) {
    if (dondurme == null) return
    // Toggles by passing the negation of the current yatay, so a landscape lock asks for portrait
    // and the other way round.
    KontrolDugmesi(
        simge = Icons.Filled.ScreenRotation,
        aciklama = if (dondurme.yatay) "Dik çevir" else "Yan çevir",
        onClick = { dondurme.cevir(!dondurme.yatay) },
    )
}

/** Ayarlar dugmesi; TV'de yanina kisayol yazisi da konur. */
@Composable
private fun AyarlarDugmesi(tv: Boolean, kisayol: String, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        KontrolDugmesi(
            simge = Icons.Filled.Settings,
            aciklama = "Ayarlar: ses ve altyazı",
            onClick = onClick,
        )
        // The shortcut text appears only on TV and only when non-empty. The film bar passes "" and
        // so never shows it; the channel strip passes "◀ ▶".
        if (tv && kisayol.isNotEmpty()) {
            Text(
                text = kisayol,
                color = Color.White,
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * Text button with an info icon; on TV the label adds a ▲ hint for the key that opens it.
 */
@Composable
private fun BilgiDugmesi(tv: Boolean, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The focus highlight uses the same rounded shape as the button, so the outline follows
        // the pill rather than a circle.
        TextButton(modifier = Modifier.odakVurgusu(RoundedCornerShape(20.dp)), onClick = onClick) {
            Icon(
                Icons.Outlined.Info, null,
                modifier = Modifier.size(22.dp), tint = Color.White,
            )
            Spacer(Modifier.width(6.dp))
            Text(if (tv) "Künye ▲" else "Künye", color = Color.White, fontSize = 15.sp)
        }
    }
}

/**
 * Common icon button for both overlays. The caller's modifier comes first, so a focusRequester
 * passed in is applied before the circular focus highlight. aciklama becomes the icon's
 * accessibility label.
 */
@Composable
private fun KontrolDugmesi(simge: ImageVector, aciklama: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    IconButton(modifier = modifier.odakVurgusu(CircleShape), onClick = onClick) {
        Icon(
            imageVector = simge, contentDescription = aciklama,
            modifier = Modifier.size(28.dp), tint = Color.White,
        )
    }
}

/** Oynatıcının kanal şeridi; görünürlüğü solarak girip çıkma animasyonuyla değişir. */
@Composable
fun KanalSeridi(gorunur: Boolean, icerik: Icerik, sira: Int, toplam: Int, dugmeler: Boolean, onOnceki: () -> Unit, onSonraki: () -> Unit, onGeri: () -> Unit, tamEkran: TamEkranDenetimi, onAyarlar: () -> Unit, onListe: () -> Unit, dondurme: EkranDondurme?, modifier: Modifier, akis: SimdiSonra? = null) {
    // The caller's modifier goes on the animated container, which places the strip; the content
    // itself is built by kanalSeridiIcerigi.
    AnimatedVisibility(visible = gorunur, modifier = modifier, enter = fadeIn(), exit = fadeOut()) { kanalSeridiIcerigi(dugmeler, onGeri, onOnceki, onSonraki, onListe, dondurme, onAyarlar, tamEkran, icerik, sira, toplam, akis) }
}

/** Canlı kanal göstergeleri: CANLI etiketi, sıra (n/N), kanal adı, şimdi/sonra. */
@Composable
private fun KanalBilgisi(
    icerik: Icerik,
    sira: Int,
    toplam: Int,
    ipucu: Boolean,
    adBoyu: TextUnit,
    modifier: Modifier = Modifier,
    akis: SimdiSonra? = null, // canlı: şimdi/sonra (kanal adı altında)
) {
    // Laid out top to bottom: the badge row, the channel name, then the optional now/next block
    // and the key hint.
    Column(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "CANLI",
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                maxLines = 1,
                modifier = Modifier
                    .background(Color(0xFFE53935), RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
            Spacer(Modifier.width(10.dp))
            // sira is zero-based, so sira 0 with toplam 12 shows "1 / 12".
            Text(
                "${sira + 1} / $toplam",
                color = vurgu, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1,
            )
        }
        // The name is held to one line with an ellipsis, so a long name cannot push the buttons
        // beside it out of the row.
        Text(
            icerik.ad, color = Color.White, fontSize = adBoyu, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // The whole now/next block, including the progress line, is drawn only when a schedule is
        // supplied.
        if (akis != null) {
            // simdiMetni may return null, and the line is then left out rather than shown blank.
            simdiMetni(akis)?.let {
                Text(
                    it, color = Color.White, fontSize = 15.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            // The progress fraction is computed during composition from the current wall-clock
            // second. It therefore changes only when this composable recomposes, and it is drawn
            // only when a current programme exists.
            akis.simdi?.let { s ->
                IlerlemeCizgisi(
                    oran = s.ilerleme(simdiSaniyesi()),
                    modifier = Modifier.widthIn(max = 420.dp).padding(vertical = 4.dp),
                )
            }
            // The "next" line is dimmer and smaller than the "now" line; it is also skipped when
            // sonraMetni gives null.
            sonraMetni(akis)?.let {
                Text(
                    it, color = soluk, fontSize = 13.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The hint is shown when the on-screen buttons are hidden (callers pass !dugmeler), since
        // the remote keys are then the only controls; the INFO part is added only when a schedule
        // exists.
        if (ipucu) {
            Text(
                // Canlıda INFO = yayın akışı tuşu.
                if (akis != null) "▲ ▼ kanal değiştir · OK kanal listesi · INFO yayın akışı"
                else "▲ ▼ kanal değiştir · OK kanal listesi",
                color = soluk, fontSize = 13.sp, maxLines = 1,
            )
        }
    }
}

/**
 * Centred message with optional detail text and an optional retry button.
 */
@Composable
fun MesajKutusu(
    mesaj: String,
    ayrinti: String?,
    tekrarDugmesi: Boolean,
    tv: Boolean,
    onTekrar: () -> Unit,
    modifier: Modifier,
) {
    // The outer padding keeps the dark box away from the screen edges; the inner padding spaces
    // the text inside the box.
    Column(
        modifier = modifier
            .padding(32.dp)
            .background(Color(0xCC000000), RoundedCornerShape(12.dp))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(mesaj, color = Color.White)
        ayrinti?.let { Text(it, color = soluk, fontSize = 11.sp) }
        // The button is drawn only when asked for. On TV it shows just the icon, and on other
        // devices a text label follows it.
        if (tekrarDugmesi) {
            Button(onClick = onTekrar, modifier = Modifier.padding(top = 12.dp)) {
                Icon(Icons.Outlined.Replay, null)
                if (!tv) Text(" Tekrar dene", modifier = Modifier.padding(start = 4.dp))
            }
        }
    }
}

/**
 * Bottom-right prompt to jump to the next episode, shown only while both the countdown and the
 * episode name are known.
 */
@Composable
fun SonrakiBolumDugmesi(
    kalanSaniye: Int?,
    sonrakiAd: String?,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    AnimatedVisibility(
        visible = kalanSaniye != null && sonrakiAd != null,
        modifier = modifier.padding(end = 32.dp, bottom = 110.dp),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Copying the parameters into locals allows the null check to smart-cast them. If either
        // turns null during the fade-out, the early return draws nothing, so the box vanishes
        // instead of fading.
        val saniye = kalanSaniye
        val ad = sonrakiAd
        if (saniye == null || ad == null) return@AnimatedVisibility
        Column(
            modifier = Modifier
                .background(Color(0xCC000000), RoundedCornerShape(12.dp))
                .padding(1.dp),
        ) {
            // With saniye 5 the label reads "  Sonraki bölüm · 5sn"; the leading spaces separate
            // it from the icon.
            Button(onClick = onClick) {
                Icon(Icons.Outlined.SkipNext, null)
                Text(
                    text = "  Sonraki bölüm · ${saniye}sn",
                    modifier = Modifier.padding(start = 4.dp),
                )
            }
            Text(
                text = ad,
                color = Color.White,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .widthIn(max = 190.dp),
            )
        }
    }
}

/**
 * Seconds since the Unix epoch from the system clock; used as "now" for programme progress.
 */
private fun simdiSaniyesi(): Long = Clock.System.now().epochSeconds

/** Film denetimleri; dar şeritte süre yazısı ayrı satırda, geniş şeritte düğmelerle tek satırda. */
@Composable
private fun BoxWithConstraintsScope.FilmKontrolleriKutusu(
    konumMs: Long, sureMs: Long, oynuyor: Boolean, ilkDugme: FocusRequester?,
    onOynatDuraklat: () -> Unit, onSar: (Long) -> Unit, sonrakiVar: Boolean, onSonraki: () -> Unit,
    dondurme: EkranDondurme?, tv: Boolean, onBilgi: () -> Unit, onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi,
) {
    // maxWidth comes from the BoxWithConstraints receiver; narrow means below DAR_SERIT.
    val dar = maxWidth < DAR_SERIT
    // Kept as a lambda so the same time text can go either above the row (narrow) or inside it
    // (wide).
    val sureYazisi: @Composable () -> Unit = { Text("${sureMetni(konumMs)} / ${sureMetni(sureMs)}", color = Color.White, fontSize = 13.sp) }

    // Dar şeritte süre yazısı düğme satırının üstünde, sağa yaslı durur.
    Column {
        // In the narrow layout the time text gets its own right-aligned row, leaving the button
        // row for the buttons.
        if (dar) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                sureYazisi()
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Only the play/pause button takes the optional focus requester, so a caller can move
            // focus straight onto it when the controls appear.
            KontrolDugmesi(
                if (oynuyor) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                "Oynat/Duraklat",
                if (ilkDugme != null) Modifier.focusRequester(ilkDugme) else Modifier,
                onOynatDuraklat,
            )
            // onSar takes a relative offset in milliseconds: -10_000 skips back ten seconds and
            // 10_000 skips forward.
            KontrolDugmesi(Icons.Filled.Replay10, "10 sn geri", onClick = { onSar(-10_000) })
            KontrolDugmesi(Icons.Filled.Forward10, "10 sn ileri", onClick = { onSar(10_000) })
            // The weighted spacer pushes every control after it to the right edge.
            Spacer(Modifier.weight(1f))
            if (sonrakiVar) KontrolDugmesi(Icons.Filled.SkipNext, "Sonraki bölüm", onClick = onSonraki)
            if (!dar) sureYazisi()
            DondurmeDugmesi(dondurme)
            BilgiDugmesi(tv, onBilgi)
            // An empty shortcut keeps AyarlarDugmesi from drawing the hint text in the film bar.
            AyarlarDugmesi(tv, "", onAyarlar)
            TamEkranDugmesi(tamEkran)
        }
    }
}

// Play or pause icon shown in the film controls, depending on whether playback is running.
@Composable
private fun PlayPauseIcon(oynuyor: Boolean) {
    // The 72.dp icon fills most of the 88.dp centre button that hosts it.
    Icon(
        imageVector = if (oynuyor) Icons.Filled.Pause else Icons.Filled.PlayArrow,
        contentDescription = if (oynuyor) "Duraklat" else "Oynat",
        modifier = Modifier.size(72.dp),
        tint = Color.White,
    )
}

/**
 * Full-screen film overlay stacked in one Box: a top bar with back and title, a large central
 * play/pause button and a bottom column with the seek bar and control row. Each callback is handed
 * straight to the element that triggers it, and the bottom column reports through onCubukOdagi
 * whether any control inside it holds focus; the call is skipped when onCubukOdagi is null.
 */
@Composable
fun AnimatedVisibilityScope.FilmKontrolleri(
    baslik: String, oynuyor: Boolean,
    konumMs: Long, sureMs: Long,
    onOynatDuraklat: () -> Unit, onSar: (Long) -> Unit, onKonumaGit: (Long) -> Unit,
    onSonraki: () -> Unit,
    sonrakiVar: Boolean,
    onGeri: () -> Unit,
    tv: Boolean,
    ilkDugme: FocusRequester?,
    onCubukOdagi: ((Boolean) -> Unit)?,
    dondurme: EkranDondurme?,
    onSesAyarla: (Float) -> Unit,
    onBilgi: () -> Unit,
    onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi
) {
    // The children are placed independently by alignment, so the top bar, the centre button and
    // the bottom controls overlap the video without affecting each other's layout.
    Box(Modifier.fillMaxSize()) {
        // Üst çubuk: geri düğmesi ve başlık
        Row(
            Modifier
                .fillMaxWidth()
                .background(UstGolge)
                .padding(horizontal = 16.dp, vertical = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back button in the top bar; the title beside it takes the remaining width and is cut
            // off with an ellipsis.
            IconButton(onClick = onGeri) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Geri", tint = Color.White)
            }
            Spacer(Modifier.width(8.dp))
            Text(
                baslik,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
        }

        // Orta büyük oynat/duraklat
        IconButton(
            onClick = onOynatDuraklat,
            modifier = Modifier
                .align(Alignment.Center)
                .size(88.dp),
        ) {
            // The central button triggers the same callback as the small play/pause button in the
            // bottom row.
            PlayPauseIcon(oynuyor)
        }

        // Alt kontroller; alt bandın odak değişimi bildirilir
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(AltGolge)
                .onFocusChanged { onCubukOdagi?.invoke(it.hasFocus) }
                .padding(horizontal = 24.dp, vertical = 16.dp),
        ) {
            // The seek bar sits above the control row and spans the full padded width.
            IlerlemeCubugu(konumMs, sureMs, onKonumaGit)

            // Denetimler, eldeki genişliğe göre dizilir
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // BoxWithConstraints supplies the maxWidth that FilmKontrolleriKutusu needs to
                // choose its layout.
                FilmKontrolleriKutusu(
                    konumMs, sureMs, oynuyor, ilkDugme, onOynatDuraklat, onSar,
                    sonrakiVar, onSonraki, dondurme, tv, onBilgi, onAyarlar, tamEkran,
                )
            }
        }
    }
}

/** Kanal şeridinin görünürlük animasyonu içeriği: tam genişlikte, [AltGolge] zeminli kutu. */
@Suppress("LongParameterList")
@Composable
private fun AnimatedVisibilityScope.kanalSeridiIcerigi(
    dugmeler: Boolean,
    onGeri: () -> Unit,
    onOnceki: () -> Unit,
    onSonraki: () -> Unit,
    onListe: () -> Unit,
    dondurme: EkranDondurme?,
    onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi,
    icerik: Icerik,
    sira: Int,
    toplam: Int,
    akis: SimdiSonra?,
) {
    // Full-width box with the bottom gradient; the width constraint it provides drives
    // kanalSeridiContent's layout choice.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth().background(AltGolge)) { kanalSeridiContent(dugmeler, onGeri, onOnceki, onSonraki, onListe, dondurme, onAyarlar, tamEkran, icerik, sira, toplam, akis) }
}

/** İleti kutusundaki tekrar düğmesinin etiketi; TV'de TAMAM tuşu ipucunu da gösterir. */
@Composable
private fun RowScope.mesajKutusuTekrarYazisi(tv: Boolean) {
    // The RowScope receiver limits calls to row-like content, such as a Button's content lambda.
    Text(
        if (tv) {
            "Tekrar dene (TAMAM)"
        } else {
            "Tekrar dene"
        },
    )
}

/** "Sonraki bölüm" düğmesinin görünürlük animasyonu içeriği: kalan süre ve varsa sonraki bölümün adı. */
@Composable
private fun AnimatedVisibilityScope.sonrakiBolumDugmesiIcerigi(
    onClick: () -> Unit,
    kalanSaniye: Int?,
    sonrakiAd: String?,
) {
    // White button with black content; the countdown and the episode name are stacked beside the
    // skip icon.
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White,
            contentColor = Color.Black,
        ),
    ) {
        Icon(Icons.Filled.SkipNext, contentDescription = null)
        Column(modifier = Modifier.padding(start = 8.dp)) {
            // A null countdown is shown as 0 sn.
            Text(
                "Sonraki b\u00f6l\u00fcm \u00b7 ${kalanSaniye ?: 0} sn",
                fontWeight = FontWeight.Bold,
            )
            // The episode name is an optional second, smaller line of a single row.
            sonrakiAd?.let {
                Text(
                    it,
                    color = Color(0xFF444444),
                    fontSize = 12.sp,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Kanal şeridinin içeriği. Genişlik DAR_SERIT'in altındaysa kanal bilgisi
 * üstte, düğmeler altta bir satırda durur; değilse hepsi tek satırdadır ve
 * kanal bilgisi kalan genişliği doldurur.
 */
@Composable
private fun BoxWithConstraintsScope.kanalSeridiContent(
    dugmeler: Boolean,
    onGeri: () -> Unit,
    onOnceki: () -> Unit,
    onSonraki: () -> Unit,
    onListe: () -> Unit,
    dondurme: EkranDondurme?,
    onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi,
    icerik: Icerik,
    sira: Int,
    toplam: Int,
    akis: SimdiSonra?,
) {
    // Same width test as the film controls.
    val dar = maxWidth < DAR_SERIT

    // hepsi aynı değişkenlerden kurulan aynı çağrı; ekran başına iki kez yazmayalım
    val dugmeSirasi: @Composable () -> Unit = {
        KanalSeridi(
            dugmeler, onGeri, onOnceki, onSonraki,
            onListe, dondurme, onAyarlar, tamEkran,
        )
    }

    // Narrow: the channel info goes on top with a smaller name (18.sp) and the buttons go on their
    // own row below it.
    if (dar) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The key hint is shown only when the on-screen buttons are hidden.
            KanalBilgisi(
                icerik = icerik,
                sira = sira,
                toplam = toplam,
                ipucu = !dugmeler,
                adBoyu = 18.sp,
                akis = akis,
            )
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) { dugmeSirasi() }
        }
    } else {
        // Wide: everything sits on one row, with 16.dp between the info block and the buttons.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp, vertical = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the info block take all the width the buttons leave, which keeps the
            // buttons at the right edge; the name is larger here (24.sp).
            KanalBilgisi(
                icerik = icerik,
                sira = sira,
                toplam = toplam,
                ipucu = !dugmeler,
                adBoyu = 24.sp,
                modifier = Modifier.weight(1f),
                akis = akis,
            )
            // The buttons come last, after the weighted info block.
            dugmeSirasi()
        }
    }
}

/**
 * Private overload chosen by its parameter list; it builds only the button row of the strip.
 */
@Composable
private fun KanalSeridi(
    dugmeler: Boolean, onGeri: () -> Unit,
    onOnceki: () -> Unit, onSonraki: () -> Unit, onListe: () -> Unit,
    dondurme: EkranDondurme?, onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The back, previous, next and list buttons appear only when dugmeler is true; otherwise
        // the remote keys named in the hint take their place.
        if (dugmeler) {
            IconButton(onClick = onGeri) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack, "Geri",
                    tint = Color.White,
                )
            }
            KontrolDugmesi(Icons.Filled.SkipPrevious, "Önceki kanal", onClick = onOnceki)
            KontrolDugmesi(Icons.Filled.SkipNext, "Sonraki kanal", onClick = onSonraki)
            KontrolDugmesi(Icons.AutoMirrored.Filled.List, "Kanal listesi", onClick = onListe)
        }
        DondurmeDugmesi(dondurme)
        // Passing !dugmeler as tv makes the "◀ ▶" shortcut text appear exactly when the navigation
        // buttons are hidden.
        AyarlarDugmesi(!dugmeler, "◀ ▶", onAyarlar)
        TamEkranDugmesi(tamEkran)
    }
}
