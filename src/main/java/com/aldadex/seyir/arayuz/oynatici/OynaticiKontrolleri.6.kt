package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** Film denetimleri; dar şeritte süre yazısı ayrı satırda, geniş şeritte düğmelerle tek satırda. */
@Composable
private fun BoxWithConstraintsScope.FilmKontrolleriKutusu(
    konumMs: Long, sureMs: Long, oynuyor: Boolean, ilkDugme: FocusRequester?,
    onOynatDuraklat: () -> Unit, onSar: (Long) -> Unit, sonrakiVar: Boolean, onSonraki: () -> Unit,
    dondurme: EkranDondurme, tv: Boolean, onBilgi: () -> Unit, onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi,
) {
    // maxWidth is the width this box was given, so the layout switches with the strip's actual
    // width, not the screen's.
    val dar = maxWidth < DAR_SERIT
    val sureYazisi: @Composable () -> Unit = { SureYazisiIcerigi(konumMs, sureMs) }

    // Dar şeritte süre yazısı düğme satırının üstünde, sağa yaslı durur.
    Column {
        if (dar) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                sureYazisi()
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The focus requester goes only on play/pause; when none is given, the button gets a
            // plain Modifier.
            KontrolDugmesi(
                if (oynuyor) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                "Oynat/Duraklat",
                if (ilkDugme != null) Modifier.focusRequester(ilkDugme) else Modifier,
                onOynatDuraklat,
            )
            // onSar takes a signed offset in milliseconds: -10_000 is 10 seconds back.
            KontrolDugmesi(Icons.Filled.Replay10, "10 sn geri", onClick = { onSar(-10_000) })
            KontrolDugmesi(Icons.Filled.Forward10, "10 sn ileri", onClick = { onSar(10_000) })
            // Takes all leftover width, pushing the remaining buttons to the right edge.
            Spacer(Modifier.weight(1f))
            if (sonrakiVar) KontrolDugmesi(Icons.Filled.SkipNext, "Sonraki bölüm", onClick = onSonraki)
            // Mirrors the narrow-strip check above, so the time text is drawn exactly once: above
            // the buttons when narrow, inline here when wide.
            if (!dar) sureYazisi()
            DondurmeDugmesi(dondurme)
            BilgiDugmesi(tv, onBilgi)
            AyarlarDugmesi(tv, "", onAyarlar)
            TamEkranDugmesi(tamEkran)
        }
    }
}
