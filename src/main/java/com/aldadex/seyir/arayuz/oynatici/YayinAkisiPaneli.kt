/*
 * Shows a side panel with a channel's upcoming programmes and, when a past-programme loader is
 * given, an archive list whose rows start archive playback. Both loaders run once per channel name
 * inside a LaunchedEffect, and the panel shows its loading text until both have returned. A
 * running programme is highlighted and followed by a progress line, both measured against the
 * current epoch second.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.saatMetni
import com.aldadex.seyir.veri.Program

import kotlin.time.Clock

/**
 * Kanalın yayın akışı paneli: önümüzdeki programlar ve, [gecmisProgramlar] verildiyse,
 * arşivden izlenebilecek geçmiş programlar. Programlar null ise yayın akışı yoktur.
 */
@Composable
fun YayinAkisiPaneli(
    kanalAdi: String,
    programlar: suspend () -> List<Program>?,
    gecmisProgramlar: (suspend () -> List<Program>?)?,
    arsivdenIzle: (Program) -> Unit,
    kapat: () -> Unit,
) {
    // Keyed on the channel name: the callers build new lambdas on every recomposition, so keying
    // on them would fetch again each time.
    var yuklendi by remember(kanalAdi) { mutableStateOf(false) }
    var gelecek by remember(kanalAdi) { mutableStateOf<List<Program>?>(null) }
    var gecmis by remember(kanalAdi) { mutableStateOf<List<Program>?>(null) }
    // The past list is fetched only after the upcoming one returns, and yuklendi is set last, so
    // the empty message cannot appear while either list is still unknown.
    LaunchedEffect(kanalAdi) {
        gelecek = programlar()
        gecmis = gecmisProgramlar?.invoke()
        yuklendi = true
    }
    YanPanel(kanalAdi, kapat) {
        Text("Yayın akışı", color = soluk, fontSize = 13.sp)
        Spacer(Modifier.height(10.dp))
        // This value is read during composition, not on a timer, so the highlight and progress
        // move only when something else recomposes the panel.
        val simdiSn = Clock.System.now().epochSeconds
        when {
            !yuklendi -> Text("Yayın akışı yükleniyor…", color = soluk)
            // The empty message appears only when both lists are null or empty; a past list on its
            // own still shows under its heading with no upcoming rows above it.
            gelecek.isNullOrEmpty() && gecmis.isNullOrEmpty() ->
                Text("Bu kanal için yayın akışı yok.", color = soluk)
            else -> {
                gelecek.orEmpty().forEach { p ->
                    ProgramSatiri(p, vurgulu = p.suruyorMu(simdiSn), onClick = null)
                    // suruyorMu is called twice with the same simdiSn, so the row highlight and
                    // the progress line always agree.
                    if (p.suruyorMu(simdiSn)) IlerlemeCizgisi(p.ilerleme(simdiSn))
                }
                if (!gecmis.isNullOrEmpty()) {
                    Spacer(Modifier.height(14.dp))
                    Text("Arşivden izle", color = soluk, fontSize = 13.sp)
                    gecmis.orEmpty().forEach { p ->
                        ProgramSatiri(p, vurgulu = false, onClick = { arsivdenIzle(p) })
                    }
                }
            }
        }
    }
}

/** Saat ve başlık; [onClick] verilirse satır seçilebilir (arşivden izle). */
@Composable
private fun ProgramSatiri(p: Program, vurgulu: Boolean, onClick: (() -> Unit)?) {
    // Only rows with a handler get the focus highlight and the click modifier, so upcoming rows,
    // which pass null, can be neither focused nor selected.
    val tiklanir = if (onClick != null) {
        Modifier.odakVurgusu(RoundedCornerShape(8.dp), 1.02f).clickable(onClick = onClick)
    } else Modifier
    Row(
        tiklanir.fillMaxWidth().padding(vertical = 6.dp, horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The running programme shows its time in the accent colour and its title in semibold;
        // long titles are cut to one line with an ellipsis.
        Text(saatMetni(p.baslangicSn), color = if (vurgulu) vurgu else soluk, fontSize = 14.sp)
        Spacer(Modifier.width(12.dp))
        Text(
            p.baslik, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            fontWeight = if (vurgulu) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
