/*
 * Draws the main screen's top bar: a title, the tab list, refresh, lock, search and profile
 * controls over a background that fades downward. UstMenu measures its own width with
 * BoxWithConstraints and picks one of two layouts by comparing it with GENIS_ESIK. Wide screens
 * place the MENU tabs inline after the title, and narrow ones put them in a scrollable row beneath
 * it. It keeps no state of its own: the selected tab, profile name, update flag and lock flag
 * arrive as parameters, and every tap goes back through the callbacks. MenuOgesi draws each tab
 * label.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.AnaSekme
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.zemin

/**
 * Sets the tab order for both layouts. ARA is not in the list, so while the search tab is selected
 * no tab label is highlighted, and search is reached only through the search icon.
 */
private val MENU = listOf(AnaSekme.ANA, AnaSekme.CANLI, AnaSekme.FILM, AnaSekme.DIZI, AnaSekme.LISTEM)

/** Bu genişlikten sonra tek satır: LOCA | Ana Canlı Film Dizi Listem | ... */
private val GENIS_ESIK = 760.dp

/** Üst menü: başlık, sekmeler, yenile/kilit/ara düğmeleri ve profil. */
@Composable
fun UstMenu(
    sekme: AnaSekme,
    profilAdi: String,
    guncelleniyor: Boolean,
    onSekme: (AnaSekme) -> Unit,
    onYenile: () -> Unit,
    onProfil: () -> Unit,
    onAsagi: () -> Boolean = { false },
    kilit: Boolean? = null, // null ise kilit düğmesi hiç gösterilmez
    onKilit: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Zeminden aşağı doğru saydamlaşan geçişli arka plan.
    BoxWithConstraints(
        modifier.fillMaxWidth().background(
            Brush.verticalGradient(
                colorStops = arrayOf(
                    0f to zemin,
                    0.8f to zemin.copy(alpha = 0.92f),
                    1f to zemin.copy(alpha = 0.6f),
                ),
            ),
        ),
    ) {
    // Recomputed on each measurement: at 800.dp width the tabs sit in the title row, while at
    // 600.dp they move to the LazyRow below.
    val genis = maxWidth >= GENIS_ESIK
    // The horizontal padding is RAF_KENARI minus 8.dp because the title text carries its own 8.dp
    // side padding, so its letters start at RAF_KENARI. The && chain short-circuits, so onAsagi
    // runs only for a Down key press on a wide screen. On a narrow screen, or when onAsagi returns
    // false (its default), the event continues to the focused child.
    Column(
        // Geniş ekranda ↓ tuşu onAsagi'ye iletilir; true dönerse olay tüketilir.
        modifier = Modifier
            .onPreviewKeyEvent { olay ->
                genis && olay.type == KeyEventType.KeyDown &&
                    olay.key == Key.DirectionDown && onAsagi()
            }
            .padding(horizontal = RAF_KENARI - 8.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Sıra: LOCA | sekmeler (yalnız geniş ekranda satırda) … yenile, kilit,
        // ara, profil. Dar ekranda sekmeler alt satırda.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "LOCA",
                color = vurgu,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 2.sp,
                modifier = Modifier.padding(horizontal = 8.dp),
            )
            if (genis) {
                Spacer(Modifier.width(16.dp))
                MENU.forEach { s -> MenuOgesi(s, s == sekme) { onSekme(s) } }
            }
            // Takes all remaining width, which pushes the action buttons and the profile box to
            // the right edge in both layouts.
            Spacer(Modifier.weight(1f))
            // While an update runs, a spinner replaces the refresh button, so a second refresh
            // cannot be started. The 8.dp spacer keeps the spinner off the next icon.
            if (guncelleniyor) {
                CircularProgressIndicator(
                    Modifier.size(16.dp), color = soluk, strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(8.dp))
            } else {
                IconButton(onClick = onYenile, modifier = Modifier.odakVurgusu(androidx.compose.foundation.shape.CircleShape)) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Şimdi güncelle", tint = soluk)
                }
            }
            // Kilitli kategorileri göster/gizle; kilit null ise düğme yok.
            kilit?.let { gosteriliyor ->
                IconButton(onClick = onKilit, modifier = Modifier.odakVurgusu(androidx.compose.foundation.shape.CircleShape)) {
                    // When hidden categories are shown (true), the open lock in the accent colour
                    // offers to hide them. When false, the closed lock in the faded colour offers
                    // to show them.
                    Icon(
                        if (gosteriliyor) Icons.Filled.LockOpen else Icons.Filled.Lock,
                        contentDescription = if (gosteriliyor) "Kilitli kategorileri gizle" else "Kilitli kategorileri göster",
                        tint = if (gosteriliyor) vurgu else soluk,
                    )
                }
            }
            // Search opens as a tab through onSekme rather than through a separate callback.
            IconButton(onClick = { onSekme(AnaSekme.ARA) }, modifier = Modifier.odakVurgusu(androidx.compose.foundation.shape.CircleShape)) {
                Icon(Icons.Filled.Search, contentDescription = "Ara", tint = soluk)
            }
            // Profil: adın ilk harfi, boşsa "?".
            Box(
                modifier = Modifier
                    .padding(start = 6.dp)
                    .size(34.dp)
                    .odakVurgusu(RoundedCornerShape(6.dp))
                    .background(vurgu, RoundedCornerShape(6.dp))
                    .clickable(onClick = onProfil),
                contentAlignment = Alignment.Center,
            ) {
                // The name is trimmed before the first character is taken, so " ali" shows "A",
                // while an empty or blank name shows "?".
                Text(
                    profilAdi.trim().take(1).uppercase().ifEmpty { "?" },
                    color = Color.Black,
                    fontWeight = FontWeight.Black,
                )
            }
        }
        // Dar ekranda sekmeler kaydırılabilir alt satırda.
        if (!genis) {
            // Uses the same MENU list and the same callback as the wide row, so switching layouts
            // keeps both the tab order and the selection.
            LazyRow(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) { items(MENU) { s -> MenuOgesi(s, s == sekme) { onSekme(s) } } }
        }
    }
    }
}

/** Sekme başlığı: seçili olan beyaz ve kalın, diğerleri soluk. */
@Composable
private fun MenuOgesi(sekme: AnaSekme, secili: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded area takes taps, not just the glyphs.
    Text(
        sekme.baslik,
        color = if (secili) Color.White else soluk,
        fontSize = 15.sp,
        fontWeight = if (secili) FontWeight.Bold else FontWeight.Medium,
        modifier = Modifier
            .odakVurgusu(RoundedCornerShape(6.dp), 1.05f)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    )
}
