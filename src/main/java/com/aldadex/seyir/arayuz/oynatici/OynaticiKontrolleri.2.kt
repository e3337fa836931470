package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Members used here, declared elsewhere in this file:
// private fun KontrolDugmesi(simge: ImageVector, aciklama: String, modifier: Modifier = Modifier, onClick: () -> Unit)

/** Tam ekran dugmesi; desteklenmiyorsa hic gosterilmez. */
@Composable
private fun TamEkranDugmesi(tamEkran: TamEkranDenetimi) {
    // Returning early emits nothing, so no empty slot is left in the row.
    if (!tamEkran.destekleniyor) return
    // acik() is read once so the icon and its description always agree within the same
    // composition.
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
    // The click passes the opposite of yatay as read at click time, so each press flips the
    // orientation.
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
        // The label appears only on TV with a non-empty shortcut, so an empty string leaves the
        // button alone.
        if (tv && kisayol.isNotEmpty()) {
            Text(
                text = kisayol,
                color = Color.White,
                fontSize = 13.sp,
            )
        }
    }
}
