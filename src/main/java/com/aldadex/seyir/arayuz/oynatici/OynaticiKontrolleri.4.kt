package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.SimdiSonra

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
            // sira is zero-based, so it is shown plus one: sira 0 with toplam 12 reads "1 / 12".
            Text(
                "${sira + 1} / $toplam",
                color = vurgu, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1,
            )
        }
        // A long channel name stays on one line and ends in an ellipsis, so the rows below keep
        // their place.
        Text(
            icerik.ad, color = Color.White, fontSize = adBoyu, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // Without a schedule, the now/next block is skipped entirely and the hint drops the INFO
        // key.
        if (akis != null) {
            // simdiMetni or sonraMetni may return null, and then that line is left out rather than
            // shown empty.
            simdiMetni(akis)?.let {
                Text(
                    it, color = Color.White, fontSize = 15.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            // The ratio is read from simdiSaniyesi() only while this composes, so the bar moves
            // only on recomposition. It is drawn only when a current programme exists.
            akis.simdi?.let { s ->
                IlerlemeCizgisi(
                    oran = s.ilerleme(simdiSaniyesi()),
                    modifier = Modifier.widthIn(max = 420.dp).padding(vertical = 4.dp),
                )
            }
            sonraMetni(akis)?.let {
                Text(
                    it, color = soluk, fontSize = 13.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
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
