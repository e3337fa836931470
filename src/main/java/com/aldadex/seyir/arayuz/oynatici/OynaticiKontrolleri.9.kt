package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.ScreenLockRotation
import androidx.compose.material.icons.outlined.ScreenRotation
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.StayCurrentPortrait
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Film/dizi kontrol şeridi. */
@Composable
private fun FilmKontrolleri(
    gorunur: Boolean, baslik: String, oynuyor: Boolean,
    konumMs: Long, sureMs: Long, sonrakiVar: Boolean,
    onGeri: () -> Unit, onOynatDuraklat: () -> Unit, onSar: (Long) -> Unit,
    onKonumaGit: (Long) -> Unit, onSonraki: () -> Unit,
    tamEkran: TamEkranDenetimi, tv: Boolean, onAyarlar: () -> Unit,
    onBilgi: () -> Unit, dondurme: EkranDondurme,
    ilkDugme: FocusRequester, onCubukOdagi: (Boolean) -> Unit,
) {
    val ileriOdak = remember { FocusRequester() }
    // Keyed on ilkDugme, so a new play/pause requester also gets a fresh bar requester.
    val cubukOdak = remember(ilkDugme) { FocusRequester() }
    // Runs again each time the controls show or hide. On TV, showing them puts focus on
    // play/pause. requestFocus throws if its requester is not attached yet, so each call is
    // wrapped, and the Info button on the bar is tried next.
    LaunchedEffect(gorunur) {
        if (tv && gorunur) {
            runCatching { ilkDugme.requestFocus() }
                .onFailure { runCatching { cubukOdak.requestFocus() } }
        }
    }
    KontrolKabugu(gorunur, "geriOdak") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(
                onClick = onGeri, modifier = Modifier.size(46.dp),
                content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri", tint = Color.White) },
            )
            Text(
                text = baslik, color = Color.White, fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(start = 8.dp),
            )
        }
        Box(Modifier.fillMaxSize()) {
            // On TV this edge button gets the left D-pad key and a right move back to play/pause;
            // elsewhere both are null. It seeks back by 10 000 ms.
            SarmaliDugme(
                ok = if (tv) Keys.DPadLeft else null,
                ikon = Icons.Filled.FastRewind, aciklama = "Geri sar (10 sn)",
                boyut = 66.dp,
                modifier = Modifier.align(Alignment.CenterStart), onTikla = { onSar(-10_000) },
                cubukOdagi = onCubukOdagi,
                onSag = if (tv) { { runCatching { ilkDugme.requestFocus() } } } else null,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.align(Alignment.Center).padding(horizontal = if (tv) 78.dp else 0.dp)
            ) {
                // On play/pause, both down and click toggle playback. Up opens the credits on TV
                // only. Right moves to the inner fast-forward, or to the bar if that fails.
                SarmaliDugme(
                    ikon = if (oynuyor) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    aciklama = "Oynat/duraklat", boyut = 88.dp,
                    modifier = Modifier.focusRequester(ilkDugme),
                    istekliOdak = true, focusRequester = cubukOdak,
                    cubukOdagi = onCubukOdagi, onAsagi = onOynatDuraklat, onTikla = onOynatDuraklat,
                    onSag = {
                        runCatching { ileriOdak.requestFocus() }
                            .onFailure { runCatching { cubukOdak.requestFocus() } }
                    },
                    onYukari = if (tv) onBilgi else null,
                )
                // Left always returns to play/pause. Right jumps to the bar only on TV and only
                // when a next episode exists; otherwise it is left unset.
                SarmaliDugme(
                    ikon = Icons.Filled.FastForward, aciklama = "İleri sar (10 sn)",
                    boyut = 66.dp, modifier = Modifier.focusRequester(ileriOdak),
                    cubukOdagi = onCubukOdagi,
                    onSol = { runCatching { ilkDugme.requestFocus() } },
                    onSag = if (tv && sonrakiVar) ({
                        runCatching { cubukOdak.requestFocus() }
                    }) else null,
                    onTikla = { onSar(10_000) },
                )
                // Shown only when a next episode exists. Left goes back to the inner fast-forward.
                if (sonrakiVar) {
                    SarmaliDugme(
                        ikon = Icons.Filled.SkipNext, aciklama = "Sonraki bölüm",
                        boyut = 66.dp, cubukOdagi = onCubukOdagi,
                        onSol = { runCatching { ileriOdak.requestFocus() } },
                        onTikla = onSonraki,
                    )
                }
            }
            // Mirror of the rewind edge button: the right D-pad key on TV, left back to
            // play/pause, and a 10 000 ms forward seek.
            SarmaliDugme(
                ok = if (tv) Keys.DPadRight else null,
                ikon = Icons.Filled.FastForward, aciklama = "İleri sar (10 sn)",
                boyut = 66.dp,
                modifier = Modifier.align(Alignment.CenterEnd), onTikla = { onSar(10_000) },
                cubukOdagi = onCubukOdagi,
                onSol = if (tv) { { runCatching { ilkDugme.requestFocus() } } } else null,
            )
        }
        Column(Modifier.fillMaxWidth()) {
            IlerlemeCubugu(konumMs, sureMs, onKonumaGit)
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This requester is the fallback target whenever focus on play/pause or
                // fast-forward fails.
                KontrolDugmesi(
                    simge = Icons.Outlined.Info,
                    aciklama = "Künye",
                    modifier = Modifier.focusRequester(cubukOdak),
                    onClick = onBilgi,
                )
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Center) {
                    DondurmeDugmesi(dondurme)
                }
                // The shortcut text is only drawn on TV, so the gear string passed for other
                // devices never appears.
                AyarlarDugmesi(tv, if (tv) "◀ ▶" else "⚙", onClick = onAyarlar)
                Spacer(Modifier.width(8.dp))
                TamEkranDugmesi(tamEkran)
            }
        }
    }
}

@Composable
private fun IlerlemeCubugu(konumMs: Long, sureMs: Long, onKonumaGit: (Long) -> Unit) {
    // Null means no drag is in progress.
    var surukleniyor by remember { mutableStateOf<Float?>(null) }
    // While dragging, the thumb follows the finger, not the playback position. Otherwise it is the
    // position as a fraction of the duration: 30_000 of 120_000 ms gives 0.25. A zero or negative
    // duration shows 0 instead of dividing by it.
    val gosterilen = surukleniyor ?: if (sureMs > 0) konumMs / sureMs.toFloat() else 0f
    // The fraction is clamped because the position can run past the reported duration.
    Slider(
        value = gosterilen.coerceIn(0f, 1f),
        onValueChange = { surukleniyor = it },
        onValueChangeFinished = {
            surukleniyor?.let { onKonumaGit((it * sureMs).toLong()) }
            surukleniyor = null
        },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
    )
}

@Composable
private fun TamEkranDugmesi(tamEkran: TamEkranDenetimi) {
    KontrolDugmesi(
        simge = if (tamEkran.tamEkran) Icons.Filled.FullscreenExit
        else Icons.Filled.Fullscreen,
        aciklama = if (tamEkran.tamEkran) "Pencereli yap" else "Tam ekrana geç",
        onClick = tamEkran.gecis,
    )
}

/** Ekran döndürme düğmesi: Dikey → Yatay → Otomatik döngüsü. */
@Composable
private fun DondurmeDugmesi(dondurme: EkranDondurme) {
    // Each label names the state the next tap moves to, not the current one. As an expression,
    // this when must stay exhaustive, so a new EkranDondurme value needs a label and icon here.
    val (etiket, simge) = when (dondurme) {
        EkranDondurme.SERBEST -> "Dikey kilidi" to Icons.Outlined.ScreenLockRotation
        EkranDondurme.DIKEY -> "Yatay kilidi" to Icons.Outlined.StayCurrentPortrait
        EkranDondurme.YATAY -> "Otomatik döndür" to Icons.Outlined.ScreenRotation
    }
    KontrolDugmesi(simge, etiket, onClick = { dondurme.dongu() })
}

/** Ayarlar düğmesi. */
@Composable
private fun AyarlarDugmesi(tv: Boolean, kisayol: String, onClick: () -> Unit) {
    if (tv) {
        TextButton(onClick = onClick) {
            Text("$kisayol Ayarlar", color = Color.White, fontSize = 15.sp)
        }
    } else {
        IconButton(onClick = onClick, modifier = Modifier.size(46.dp)) {
            Icon(Icons.Outlined.Settings, "Ayarlar", tint = Color.White)
        }
    }
}

/** Künye düğmesi. */
@Composable
private fun BilgiDugmesi(tv: Boolean, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Icon(
            Icons.Outlined.Info, null,
            modifier = Modifier.size(22.dp), tint = Color.White,
        )
        Spacer(Modifier.width(6.dp))
        Text(if (tv) "Künye ▲" else "Künye", color = Color.White, fontSize = 15.sp)
    }
}

@Composable
private fun KontrolDugmesi(
    simge: ImageVector, aciklama: String, modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Size is applied after the caller's modifier, so a focusRequester passed in is kept. The 46
    // dp target holds a 28 dp icon.
    IconButton(onClick = onClick, modifier = modifier.size(46.dp)) {
        Icon(
            imageVector = simge, contentDescription = aciklama,
            modifier = Modifier.size(28.dp), tint = Color.White,
        )
    }
}

@Composable
private fun KanalSeridi(
    dugmeler: Boolean, onGeri: () -> Unit,
    onOnceki: () -> Unit, onSonraki: () -> Unit, onListe: () -> Unit,
    dondurme: EkranDondurme, onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With dugmeler false, only rotation, settings and full-screen remain.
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
        // The text-style settings button is used whenever the channel buttons are hidden.
        AyarlarDugmesi(!dugmeler, "◀ ▶", onAyarlar)
        TamEkranDugmesi(tamEkran)
    }
}
