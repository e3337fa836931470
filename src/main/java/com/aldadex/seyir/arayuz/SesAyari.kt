package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.veri.SesCikisi

private const val KULLANICI_ARACISI_AZAMI = 300

/**
 * Ses çıkışı seçeneklerini seçilebilir satırlar olarak listeler.
 *
 * [kompakt]: küçük satırlar; açıklama yalnız odaktaki satırda gösterilir.
 */
@Composable
fun SesSecenekleri(
    secili: SesCikisi,
    kanalSayisi: Int,
    kompakt: Boolean = false,
    odakIste: Boolean = true,
    onSec: (SesCikisi) -> Unit,
) {
    // odakIste verilirse seçili satır ilk açılışta odak ister.
    val ilkOdak = remember { FocusRequester() }
    // Runs once when the list enters composition, so a later change to odakIste has no effect.
    // requestFocus throws when no node carries the requester, and runCatching swallows that.
    LaunchedEffect(Unit) { if (odakIste) runCatching { ilkOdak.requestFocus() } }
    Column(verticalArrangement = Arrangement.spacedBy(if (kompakt) 6.dp else 10.dp)) {
        // Each row's remembered focus state is tied to its position, which stays stable because
        // the entries order is fixed.
        SesCikisi.entries.forEach { secenek ->
            var odakta by remember { mutableStateOf(false) }
            // OTOMATİK, kanal sayısına göre o an uygulanacak çıkışı da gösterir.
            val baslik = when {
                secenek == SesCikisi.OTOMATIK ->
                    secenek.baslik + " (şu an: ${secenek.uygulanacak(kanalSayisi).baslik})"
                else -> secenek.baslik
            }
            Row(
                modifier = (if (secenek == secili) Modifier.focusRequester(ilkOdak) else Modifier).fillMaxWidth()
                    .odakVurgusu(RoundedCornerShape(12.dp), 1.02f).onFocusChanged {
                        odakta = it.isFocused
                    }
                    .background(
                        if (secenek == secili) yuzeyAcik else yuzey,
                        RoundedCornerShape(12.dp))
                    .clickable { onSec(secenek) }
                    .padding(horizontal = 12.dp, vertical = if (kompakt) 6.dp else 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = secenek == secili,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(selectedColor = vurgu),
                )
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(baslik, fontWeight = FontWeight.SemiBold)
                    // In compact mode the description shows only while the row has focus, so the
                    // row grows and shrinks as focus moves.
                    if (!kompakt || odakta) {
                        Text(
                            secenek.aciklama,
                            color = soluk,
                            fontSize = 13.sp,
                        )
                    }
                }
            }
        }
    }
}
