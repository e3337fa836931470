package com.aldadex.seyir.arayuz

import androidx.compose.foundation.clickable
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

// Secure DNS setting: a title, a clickable row with a label and a switch, and an explanatory note.
@Composable private fun GuvenliDnsAyari(acik: Boolean, onDegis: (Boolean) -> Unit) {
    Text("Güvenli DNS", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    // Nothing is stored here; the caller must feed the new value back through acik, or the row
    // won't change.
    Row(
        Modifier.fillMaxWidth()
            .odakVurgusu(RoundedCornerShape(10.dp))
            .clickable { onDegis(!acik) }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the switch to the row's end.
        Text(if (acik) "Açık" else "Kapalı", modifier = Modifier.weight(1f))
        // A null handler leaves the switch display-only, so the row's click is the single toggle
        // path and a tap on the switch can't fire twice.
        Switch(checked = acik, onCheckedChange = null)
    }
    Text(
        "IPTV sunucusunun adresi şifreli DNS (Cloudflare, Google) ile bulunur. " +
            "İnternet sağlayıcısının DNS'i sunucuya ulaşmayı engelliyorsa açık kalmalı. " +
            "Görüntü yine doğrudan IPTV sunucusundan gelir; hız değişmez.",
        color = soluk,
        fontSize = 13.sp,
    )
}
