package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.SimdiSonra

/** Kanal şeridinin görünürlük animasyonu içeriği: tam genişlikte, [AltGolge] zeminli kutu. */
@Suppress("LongParameterList")
@Composable
private fun AnimatedVisibilityScope.kanalSeridiIcerigi(
    dugmeler: Boolean,
    onGeri: (() -> Unit)?,
    onOnceki: (() -> Unit)?,
    onSonraki: (() -> Unit)?,
    onListe: (() -> Unit)?,
    dondurme: EkranDondurme,
    onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi,
    icerik: Icerik?,
    sira: Int,
    toplam: Int,
    akis: SimdiSonra?,
) {
    // The strip is built inside the constraints scope, so its contents can size against the full
    // available width.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth().background(AltGolge)) { kanalSeridiKutusu(dugmeler, onGeri, onOnceki, onSonraki, onListe, dondurme, onAyarlar, tamEkran, icerik, sira, toplam, akis) }
}

/** İleti kutusundaki tekrar düğmesinin etiketi; TV'de TAMAM tuşu ipucunu da gösterir. */
@Composable
private fun RowScope.mesajKutusuTekrarYazisi(tv: Boolean) {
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
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White,
            contentColor = Color.Black,
        ),
    ) {
        // The icon is decorative; the label beside it carries the meaning, so screen readers skip
        // it.
        Icon(Icons.Filled.SkipNext, contentDescription = null)
        Column(modifier = Modifier.padding(start = 8.dp)) {
            // A missing countdown is shown as 0 rather than hidden, so the label keeps one shape;
            // for example, null or 0 both read "· 0 sn".
            Text(
                "Sonraki b\u00f6l\u00fcm \u00b7 ${kalanSaniye ?: 0} sn",
                fontWeight = FontWeight.Bold,
            )
            // With no next name, the second line is left out entirely and the button stays one
            // line tall.
            sonrakiAd?.let {
                // Capped to one line so a long episode name cannot make the button taller.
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
