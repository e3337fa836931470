package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.SimdiSonra

@Composable
private fun BilgiDugmesi(tv: Boolean, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // Unlike the round icon buttons, this text button's focus highlight uses 20dp rounded
        // corners. The tv flag and the Row scope pass on to the button content.
        TextButton(modifier = Modifier.odakVurgusu(RoundedCornerShape(20.dp)), onClick = onClick) {
            bilgiDugmesiLambda00(tv, this)
        }
    }
}

@Composable
private fun KontrolDugmesi(simge: ImageVector, aciklama: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so the focus highlight is always added on top of it.
    // CircleShape follows the round outline of an IconButton.
    IconButton(modifier = modifier.odakVurgusu(CircleShape), onClick = onClick) { kontrolDugmesiLambda0(simge, aciklama) }
}

/** Oynatıcının kanal şeridi; görünürlüğü solarak girip çıkma animasyonuyla değişir. */
@Composable
fun KanalSeridi(gorunur: Boolean, icerik: Icerik, sira: Int, toplam: Int, dugmeler: Boolean, onOnceki: () -> Unit, onSonraki: () -> Unit, onGeri: () -> Unit, tamEkran: TamEkranDenetimi, onAyarlar: () -> Unit, onListe: () -> Unit, dondurme: EkranDondurme?, modifier: Modifier, akis: SimdiSonra? = null) {
    // The modifier sits on AnimatedVisibility, so it applies to the whole strip. Once fadeOut
    // ends, the strip's content leaves composition.
    AnimatedVisibility(visible = gorunur, modifier = modifier, enter = fadeIn(), exit = fadeOut()) { kanalSeridiLambda0(dugmeler, onGeri, onOnceki, onSonraki, onListe, dondurme, onAyarlar, tamEkran, icerik, sira, toplam, akis, this) }
}
