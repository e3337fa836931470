package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only callable inside AnimatedVisibility content, so these controls appear and disappear with
 * that visibility state.
 */
@Composable
fun AnimatedVisibilityScope.FilmKontrolleri(
    baslik: String, oynuyor: Boolean,
    konumMs: Long, sureMs: Long,
    onOynatDuraklat: () -> Unit, onSar: (Int) -> Unit, onKonumaGit: (Long) -> Unit,
    onSonraki: () -> Unit,
    sonrakiVar: Boolean,
    onGeri: () -> Unit,
    tv: Boolean,
    ilkDugme: FocusRequester,
    onCubukOdagi: (FocusState) -> Unit,
    dondurme: EkranDondurme,
    onSesAyarla: (Float) -> Unit,
    onBilgi: () -> Unit,
    onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi
) {
    // Box stacks its children, so the top bar, centre button and bottom band overlay the video
    // independently, each placed by its own alignment.
    Box(Modifier.fillMaxSize()) {
        // Üst çubuk: geri düğmesi ve başlık
        Row(
            Modifier
                .fillMaxWidth()
                .background(UstGolge)
                .padding(horizontal = 16.dp, vertical = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onGeri) {
                // "Geri" is the content description screen readers announce for this icon-only
                // button.
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Geri", tint = Color.White)
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the title only the width left after the back button, so long titles
            // end in an ellipsis instead of pushing out of the row.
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
            filmKontrolleriOynat(oynuyor)
        }

        // Alt kontroller; alt bandın odak değişimi bildirilir
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(AltGolge)
                .onFocusChanged { filmKontrolleriCubukOdagi(onCubukOdagi, it) }
                .padding(horizontal = 24.dp, vertical = 16.dp),
        ) {
            // The column's onFocusChanged also fires when focus moves into or out of this bar or
            // any control below it, so onCubukOdagi sees the whole band as one unit.
            IlerlemeCubugu(konumMs, sureMs, onKonumaGit)

            // Denetimler, eldeki genişliğe göre dizilir
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // Called inside BoxWithConstraints so the layout can read the available width.
                filmKontrolleriIcerik(
                    konumMs, sureMs, oynuyor, ilkDugme, onOynatDuraklat, onSar,
                    sonrakiVar, onSonraki, dondurme, tv, onBilgi, onAyarlar, tamEkran,
                )
            }
        }
    }
}
