package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Replay
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.veri.sureMetni

import kotlin.time.Clock

@Composable
fun MesajKutusu(
    mesaj: String,
    ayrinti: String?,
    tekrarDugmesi: Boolean,
    tv: Boolean,
    onTekrar: () -> Unit,
    modifier: Modifier,
) {
    // The first padding is the outer margin around the dark box; the second is the inner spacing
    // inside it.
    Column(
        modifier = modifier
            .padding(32.dp)
            .background(Color(0xCC000000), RoundedCornerShape(12.dp))
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(mesaj, color = Color.White)
        ayrinti?.let { Text(it, color = soluk, fontSize = 11.sp) }
        if (tekrarDugmesi) {
            Button(onClick = onTekrar, modifier = Modifier.padding(top = 12.dp)) {
                Icon(Icons.Outlined.Replay, null)
                // On TV only the retry icon is shown, without a label.
                if (!tv) Text(" Tekrar dene", modifier = Modifier.padding(start = 4.dp))
            }
        }
    }
}

@Composable
fun SonrakiBolumDugmesi(
    kalanSaniye: Int?,
    sonrakiAd: String?,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // Shown only while both the countdown and the next name are non-null; a null in either hides
    // the button.
    AnimatedVisibility(
        visible = kalanSaniye != null && sonrakiAd != null,
        modifier = modifier.padding(end = 32.dp, bottom = 110.dp),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // During the exit fade the content can still be recomposed with null values, so the local
        // copies give smart casts and the guard draws nothing instead of failing.
        val saniye = kalanSaniye
        val ad = sonrakiAd
        if (saniye == null || ad == null) return@AnimatedVisibility
        Column(
            modifier = Modifier
                .background(Color(0xCC000000), RoundedCornerShape(12.dp))
                .padding(1.dp),
        ) {
            Button(onClick = onClick) {
                Icon(Icons.Outlined.SkipNext, null)
                Text(
                    text = "  Sonraki bölüm · ${saniye}sn",
                    modifier = Modifier.padding(start = 4.dp),
                )
            }
            // The next episode name is kept to one line at most 190 dp wide, cut with an ellipsis.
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

private fun simdiSaniyesi(): Long = Clock.System.now().epochSeconds
