/*
 * Shows a full-screen editor for one tab's categories over a dimmed backdrop: a scrolling header
 * with an ordering chip row and parental-lock controls, then the category rows, then a close
 * button. Settings are never changed here; onAyar and onKilit receive a ProfilAyarlari transform
 * that the caller applies to the state it owns. Each recomposition re-reads vitrin.ayar, so the
 * selected chip and lock counts follow whatever the caller stores. On entry a coroutine keeps
 * asking for focus on a requester that is also handed to the category rows.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.yuzey
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.Sekme
import com.aldadex.seyir.veri.Siralama
import com.aldadex.seyir.veri.Vitrin

/**
 * Kategori duzenleyici: icerik siralamasi, ebeveyn kilidi ayari ve sekmedeki kategorilerin
 * listesi. Disina basilinca kapanir.
 */
@Composable
fun KategoriDuzenleyici(
    vitrin: Vitrin,
    sekme: Sekme,
    onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    onIcerigiDuzenle: (String) -> Unit,
    onKilit: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    onPinDegistir: () -> Unit,
    onKilidiKapat: () -> Unit,
    yetiskinler: (ProfilAyarlari) -> ProfilAyarlari,
    onKapat: () -> Unit,
) {
    // Every selection and lock state below comes from this one snapshot for the current
    // composition.
    val ayar = vitrin.ayar
    val kategoriler = vitrin.tumKategoriler(sekme)
    // Category ids in the order tumKategoriler returned them, passed to the rows next to the full
    // list.
    val sira = kategoriler.map { it.kategori.id }
    // Acilista odak istegi; satirlara da iletilir.
    val ilkOdak = remember { FocusRequester() }
    // Keyed on Unit, so this runs once when the editor enters composition and is cancelled when it
    // leaves. odakIste waits for frames and swallows failures, so focus can land once the
    // requester is attached.
    LaunchedEffect(Unit) { odakIste(ilkOdak) }

    // Tapping the translucent backdrop calls onKapat, and the null indication means no ripple is
    // drawn.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0xCC000000))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onKapat),
        contentAlignment = Alignment.Center,
    ) {
        // The card is capped at 560dp wide and 85% of the height. Its empty click handler consumes
        // taps so they never reach the backdrop's onKapat. The outer padding is a margin outside
        // the rounded background and the inner padding is inside it.
        Column(
            Modifier.widthIn(max = 560.dp).fillMaxWidth().fillMaxHeight(0.85f).padding(16.dp)
                .background(yuzey, RoundedCornerShape(14.dp))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {})
                .padding(20.dp),
        ) {
            // weight(1f) gives the list only the height left over, so the Kapat button below
            // always stays on screen.
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The whole header is a single lazy item, so the texts, chips and lock controls
                // scroll as one block.
                item {
                    Text("Kategorileri düzenle", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "Gizlenen kategori raflarda, listelerde ve aramada görünmez.",
                        color = soluk, fontSize = 13.sp,
                    )
                    Text(
                        "Kategorinin içindeki kanal/film/dizileri düzenlemek için satırdaki düzenle simgesine bas.",
                        color = soluk, fontSize = 13.sp,
                    )
                    Spacer(Modifier.padding(6.dp))
                    Text("İçerik sıralaması", fontWeight = FontWeight.SemiBold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per Siralama entry, selected when it equals the stored value.
                        // The click sends a copy transform that changes only siralama.
                        Siralama.entries.forEach { s ->
                            FilterChip(
                                selected = ayar.siralama == s,
                                onClick = { onAyar { a -> a.copy(siralama = s) } },
                                label = { Text(s.baslik) },
                                modifier = Modifier.odakVurgusu(RoundedCornerShape(8.dp)),
                            )
                        }
                    }

                    Spacer(Modifier.padding(6.dp))
                    EbeveynKilidiAyari(
                        ayar = ayar,
                        onKilit = onKilit,
                        onPinDegistir = onPinDegistir,
                        onKilidiKapat = onKilidiKapat,
                        yetiskinler = yetiskinler,
                    )
                    Spacer(Modifier.padding(6.dp))
                }

                // The category rows follow the header in the same LazyColumn and get the same
                // callbacks plus the focus requester.
                kategoriSatirlari(kategoriler, sira, ayar, onKilit, onIcerigiDuzenle, onAyar, ilkOdak)
            }
            Spacer(Modifier.padding(6.dp))
            // Uses the same onKapat as a backdrop tap, so both ways of closing behave the same.
            Button(onClick = onKapat, modifier = Modifier.fillMaxWidth().odakVurgusu()) { Text("Kapat") }
        }
    }
}

/** Ebeveyn kilidi ayar satiri: durum, kilitle, PIN degistir, kilidi kapat. */
@Composable
private fun EbeveynKilidiAyari(
    ayar: ProfilAyarlari,
    onKilit: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    onPinDegistir: () -> Unit,
    onKilidiKapat: () -> Unit,
    yetiskinler: (ProfilAyarlari) -> ProfilAyarlari,
) {
    // A stored PIN is what separates the set-up state from the unset one. For example, with a PIN,
    // 2 locked categories and 5 locked items, the text reads "2 kategori, 5 kanal/içerik kilitli."
    val kurulu = ayar.ebeveynPin != null
    Text("Ebeveyn kilidi", fontWeight = FontWeight.SemiBold)
    Text(
        when {
            kurulu ->
                "${ayar.kilitliKategoriler.size} kategori, ${ayar.kilitliIcerikler.size} kanal/içerik kilitli. " +
                    "Kilitliler PIN girilmeden görünmez; göstermek için üst menüdeki kilide bas."

            else ->
                "Satırdaki kilit simgesine basılan kategori 4 haneli PIN girilmeden görünmez " +
                    "(raflar, arama, kanal listesi). Tek bir kanalı kilitlemek için kategorinin düzenle simgesine bas."
        },
        color = soluk,
        fontSize = 13.sp,
    )
    Spacer(Modifier.padding(3.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Shown in both states. It hands the yetiskinler transform itself to onKilit instead of
        // applying it here.
        OutlinedButton(onClick = { onKilit(yetiskinler) }, modifier = Modifier.odakVurgusu()) {
            kilitIcerigi()
        }
        // Changing the PIN and removing the lock only make sense once a PIN exists.
        if (kurulu) {
            OutlinedButton(onClick = onPinDegistir, modifier = Modifier.odakVurgusu()) {
                pinDegistirIcerigi()
            }
        }
    }
    if (kurulu) {
        OutlinedButton(onClick = onKilidiKapat, modifier = Modifier.padding(top = 6.dp).odakVurgusu()) {
            kilidiKapatIcerigi()
        }
    }
}

/** Her karede bir kez odak ister; istek hatasiz donunce ya da deneme sayisi dolunca durur. */
suspend fun odakIste(hedef: FocusRequester, deneme: Int = 10) {
    // Each attempt first waits one frame, so the default allows at most 10 frames. If every
    // attempt fails, the function returns without focus and without an error.
    repeat(deneme) {
        withFrameNanos { }
        // Only requestFocus is inside the try, so a cancellation thrown while waiting for a frame
        // still propagates.
        try {
            hedef.requestFocus()
            return
        } catch (_: Throwable) {
        }
    }
}

/**
 * Button labels for EbeveynKilidiAyari are kept as small composables.
 */
@Composable
private fun kilitIcerigi() = Text("Yetişkin kategorilerini kilitle")

@Composable
private fun pinDegistirIcerigi() = Text("PIN'i değiştir")

@Composable
private fun kilidiKapatIcerigi() = Text("Kilidi kapat")
