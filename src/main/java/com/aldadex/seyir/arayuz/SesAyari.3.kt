package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// This part of the settings screen holds the section title and a single
// selectable option row. It uses the theme colours and the odakVurgusu
// modifier declared in the theme file.

@Composable
private fun Baslik(metin: String) {
    Text(
        metin,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 6.dp)
    )
}

/** Odak vurgulu, seçili hali vurgulu seçenek satırı. */
@Composable
private fun SecenekSatiri(
    ad: String,
    secili: Boolean,
    odak: Modifier,
    onSec: () -> Unit
) {
    // The caller's odak modifier comes first so it wraps the whole row. Background and clickable
    // precede padding, so the padded edge is also tinted and clickable.
    Row(
        odak.fillMaxWidth()
            .odakVurgusu(RoundedCornerShape(12.dp), 1.02f)
            .background(if (secili) yuzeyAcik else yuzey, RoundedCornerShape(12.dp))
            .clickable(onClick = onSec)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onClick is null so the radio button takes no clicks or focus of its own; selection goes
        // only through the row's clickable, making the whole row a single target.
        RadioButton(
            selected = secili,
            onClick = null,
            colors = RadioButtonDefaults.colors(selectedColor = vurgu)
        )
        Spacer(Modifier.width(10.dp))
        Text(
            ad,
            fontWeight = if (secili) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
