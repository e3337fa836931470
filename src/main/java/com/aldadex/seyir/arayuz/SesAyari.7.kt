package com.aldadex.seyir.arayuz

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import com.aldadex.seyir.veri.HAZIR_KULLANICI_ARACILARI

// Oynatıcının kullanıcı aracısını seçme. null = varsayılan kimlik.
@Composable
private fun KullaniciAracisiAyari(secili: String?, onSec: (String?) -> Unit) {
    Text("Oynatıcı kimliği (kullanıcı aracısı)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Text(
        "Kanallar açılmıyor ya da yavaşsa sağlayıcının tanıdığı bir kimlik seçin (çoğu sağlayıcıda MAG en iyisi).",
        color = soluk,
        fontSize = 13.sp
    )
    // The null entry comes first, so the default identity is listed at the top, and choosing it
    // passes null to onSec.
    val secenekler = listOf<String?>(null) + HAZIR_KULLANICI_ARACILARI
    secenekler.forEach { deger ->
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .odakVurgusu(RoundedCornerShape(10.dp))
                .clickable { onSec(deger) }
                .padding(vertical = 2.dp)
        ) {
            // onClick is null so the whole Row's clickable is the only tap and focus target. A
            // custom value that is not in the preset list leaves every radio unselected.
            RadioButton(selected = secili == deger, onClick = null)
            Text(
                deger ?: "Varsayılan (Loca)",
                modifier = Modifier.weight(1f),
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
    // Hazır listede olmayan seçili değer özel alana yazılır.
    var ozel by remember(secili) { mutableStateOf(secili?.takeIf { it !in HAZIR_KULLANICI_ARACILARI } ?: "") }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = ozel,
            onValueChange = { ozel = it },
            modifier = Modifier.weight(1f),
            label = { Text("Özel kimlik") },
            singleLine = true
        )
        // Disabled for blank text, so a blank identity is never sent. The text goes to onSec
        // untrimmed. If it matches a preset, that radio becomes selected and the field clears once
        // secili changes.
        TextButton(
            onClick = { onSec(ozel) },
            modifier = Modifier.odakVurgusu(),
            enabled = ozel.isNotBlank()
        ) { Text("Kullan") }
    }
}
