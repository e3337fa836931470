package com.aldadex.seyir.arayuz

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Settings row for the now/next programme guide on live channels: a titled
// switch, its explanation and a notice when it was turned off for this session.
@Composable
private fun YayinAkisiAyari(
    acik: Boolean,
    oturumdaKapandi: Boolean,
    onDegis: (Boolean) -> Unit,
) {
    Text(
        text = "Yayın akışı",
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium,
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .odakVurgusu(RoundedCornerShape(10.dp))
            .clickable { onDegis(!acik) }
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = if (acik) "Açık" else "Kapalı",
            modifier = Modifier.weight(1f),
        )
        // onCheckedChange is null, so the switch only mirrors state and is not a separate click
        // target. Toggling goes through the whole row, so one click anywhere on it flips the
        // setting.
        Switch(checked = acik, onCheckedChange = null)
    }
    Text(
        text = "Canlı kanallarda şu an ve sonra ne olduğu (sağlayıcı " +
            "veriyorsa). Yalnızca ekranda duran kanal için istenir; " +
            "sağlayıcı yavaş yanıt verirse kendiliğinden kapanır, " +
            "uygulama yavaşlamaz.",
        color = soluk,
        fontSize = 13.sp,
    )
    // The saved setting stays on, but it was switched off for this session only; if the user
    // turned it off themselves, no notice appears.
    if (acik && oturumdaKapandi) {
        Text(
            text = "Sağlayıcı yayın akışını yavaş verdiği için bu açılışta kapatıldı.",
            color = vurgu,
            fontSize = 13.sp,
        )
    }
}
