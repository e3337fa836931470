/*
 * Draws a full-width featured banner and provides two helpers for auto-rotating slides. OneCikan
 * stacks a backdrop image, two gradients that keep the text readable, and a bottom-aligned column
 * with a label, title, optional details, two buttons and page dots; on wide screens it adds a
 * poster on the right. slaytSirasi returns an index that advances on a timer, which suits the
 * sayfa parameter. slaytKunyesi fetches the Kunye for whichever item is current.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.yuzey
import com.aldadex.seyir.arayuz.zemin
import com.aldadex.seyir.arayuz.oynatici.KunyeSatiri
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.Kunye
import kotlinx.coroutines.delay

/**
 * Geniş öne çıkan alanı: afiş üzerine yazı ve düğmeler; büyük ekranda posteri de gösterir.
 */
@Composable
fun OneCikan(
    icerik: Icerik,
    kategoriAdi: String?,
    listemde: Boolean,
    ilkOdak: FocusRequester,
    yukseklik: Dp,
    onIzle: () -> Unit,
    onListem: () -> Unit,
    /** Kendi kendine geçen slaytlarda sıra göstergesi için: kaçıncı, kaç tane. */
    sayfa: Int = 0,
    toplam: Int = 1,
    /** Zenginleştirme gelmişse: büyük ekran afişi, konusu ve künye rozetleri. */
    kunye: Kunye? = null,
) {
    // Geniş/dar kararı canlı ekranın genişliğiyle verilir.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
    // A width of 720dp or more selects the wide layout. That layout blurs the fallback backdrop,
    // uses a larger title and shows the side poster.
    val genis = maxWidth >= 720.dp
    Box(
        modifier = Modifier.fillMaxWidth().height(yukseklik),
        contentAlignment = Alignment.TopStart,
    ) {
        // Zengin arka plan gelmişse blurlu doldurma değil net arka plandır; yazının okunması
        // gradyanlarla korunur.
        val arkaPlan = kunye?.arkaPlan
        // With no enriched background, the item's own logo image is stretched as the backdrop.
        // Each case gets its own opacity so the gradients above can blend it into zemin.
        AsyncImage(
            model = arkaPlan ?: icerik.logo,
            contentDescription = null,
            modifier = when {
                // The arkaPlan case is checked first, so an enriched background is never blurred,
                // even on wide screens.
                arkaPlan != null -> Modifier.fillMaxSize().alpha(0.8f)
                // Only the wide fallback is blurred, because there the same logo image also
                // appears sharp as the poster on the right.
                genis -> Modifier.fillMaxSize().blur(28.dp).alpha(0.55f)
                else -> Modifier.fillMaxSize().alpha(0.85f)
            },
            contentScale = ContentScale.Crop,
        )
        // Darkens the left side where the text sits: solid zemin at the edge, 60% at 55% of the
        // width, and clear at the right so the image shows there.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to zemin,
                        0.55f to zemin.copy(alpha = 0.6f),
                        1f to Color.Transparent,
                    ),
                ),
        )
        // The lower 45% fades into zemin so the banner's bottom edge merges with the background.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.55f to Color.Transparent,
                        1f to zemin,
                    ),
                ),
        )

        // SpaceBetween pushes the poster to the far right while the text column takes the
        // remaining space.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = RAF_KENARI, top = 72.dp, end = RAF_KENARI, bottom = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the column whatever the poster leaves, and widthIn caps its line
            // length at 560dp. Arrangement.Bottom keeps the content anchored to the banner's
            // bottom however much of it there is.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight().widthIn(max = 560.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start,
            ) {
                // listOfNotNull drops a missing category: a series in category "Dram" reads "DİZİ
                // ·  Dram", while with a null category it reads just "DİZİ".
                Text(
                    text = listOfNotNull(
                        if (icerik.tur == IcerikTuru.DIZI) "DİZİ" else "FİLM",
                        kategoriAdi,
                    ).joinToString("  ·  "),
                    color = soluk,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.sp,
                )
                Spacer(Modifier.height(8.dp))
                // At most three lines, ellipsized, so a long title cannot push the buttons out of
                // the fixed-height banner.
                Text(
                    text = icerik.ad,
                    fontSize = if (genis) 40.sp else 30.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = if (genis) 44.sp else 34.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                // Details, rating row and summary appear only once enrichment has arrived. The
                // summary is also optional and limited to two lines.
                if (kunye != null) {
                    Spacer(Modifier.height(8.dp))
                    KunyeSatiri(kunye)
                    kunye.ozet?.let { ozet ->
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = ozet,
                            fontSize = 15.sp,
                            lineHeight = 20.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                Spacer(Modifier.height(20.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // One shape serves both the button outline and the focus highlight, so the two
                    // match.
                    val köşe = RoundedCornerShape(6.dp)
                    // Only this button carries ilkOdak, so a caller requesting that focus lands on
                    // the play button. Series show "Bölümler" instead of "İzle".
                    Button(
                        onClick = onIzle,
                        modifier = Modifier.focusRequester(ilkOdak).odakVurgusu(köşe, 1.06f),
                        shape = köşe,
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
                    ) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text(
                            if (icerik.tur == IcerikTuru.DIZI) "Bölümler" else "İzle",
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // Same shape and highlight factor as the play button, but without a
                    // FocusRequester.
                    Button(
                        onClick = onListem,
                        modifier = Modifier.odakVurgusu(köşe, 1.06f),
                        shape = köşe,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0x99606570),
                            contentColor = Color.White,
                        ),
                    ) {
                        // Icon and label switch together on listemde: a check with "Listemde" when
                        // the item is already listed, otherwise a plus with "Listem".
                        Icon(if (listemde) Icons.Filled.Check else Icons.Filled.Add, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text(if (listemde) "Listemde" else "Listem")
                    }
                }
                // With toplam at 1 or below no dots are drawn, so a single item shows no
                // indicator.
                if (toplam > 1) {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The current dot is drawn as a 22dp pill and the others as faint 8dp
                        // circles. If sayfa falls outside 0 until toplam, no dot is highlighted.
                        repeat(toplam) { i ->
                            val belirgin = i == sayfa
                            Box(
                                Modifier
                                    .size(width = if (belirgin) 22.dp else 8.dp, height = 8.dp)
                                    .background(
                                        if (belirgin) Color.White else Color.White.copy(alpha = 0.35f),
                                        CircleShape,
                                    ),
                            )
                        }
                    }
                }
            }
            // The poster needs both a wide screen and a logo. It takes the row's full height at a
            // 2:3 aspect ratio, and yuzey fills its area while the image loads.
            if (genis && icerik.logo != null) {
                AsyncImage(
                    model = icerik.logo,
                    contentDescription = icerik.ad,
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(yuzey),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
    }
}

/** Otomatik slaytın geçiş süresi. */
private const val SLAYT_SURESI_MS = 8_000L
/** Kaç slaytın gezdirileceği. */
const val SLAYT_ADEDI = 6

/**
 * Kendi kendine geçen slaytların ortak sırası; `adet < 2` iken ilerletmez.
 */
@Composable
fun slaytSirasi(adet: Int): Int {
    // rememberSaveable keeps the current slide across recomposition and saved-state restore.
    var slayt by rememberSaveable { mutableIntStateOf(0) }
    // Keying on slayt makes each advance restart the effect, which schedules the next step; a
    // change in adet cancels the pending delay and starts a fresh 8-second wait.
    LaunchedEffect(adet, slayt) {
        // With zero or one slide no timer runs and the stored index stays as it is.
        if (adet < 2) return@LaunchedEffect
        delay(SLAYT_SURESI_MS)
        // Wraps to the start: with adet 6, slide 5 becomes 0.
        slayt = (slayt + 1) % adet
    }
    // Sıra her zaman güncel adet içinde kalır; adet sıfırsa sıfır döner.
    return if (adet == 0) 0 else slayt % adet
}

/** Slayt değişince künyesi de değişsin diye içerik anahtarıyla sorar; boş künye yok sayılır. */
@Composable
fun slaytKunyesi(icerik: Icerik?, kunye: suspend (Icerik) -> Kunye?): Kunye? =
    produceState<Kunye?>(null, icerik?.id) {
        // Clearing first stops the previous slide's details from showing alongside the new item
        // while the fetch runs.
        value = null
        // A null item yields null without calling kunye. Because the state is keyed on id, a new
        // Icerik object with the same id does not trigger another fetch.
        value = icerik?.let { kunye(it) }?.takeIf { it != Kunye() }
    }.value
