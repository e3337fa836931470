/*
 * Builds the home screen as one vertically scrolling list: a featured slide at the top, then
 * shelves for continue-watching, the user's list, a live TV sample and film and series category
 * shelves in alternating order. Each shelf gets a focus requester stored under its list item key,
 * so the code can work out which visible shelf should receive focus. That routine is published
 * through LocalIcerikOdagi while the screen is composed. It also runs once after the first layout
 * when a featured item exists. Shelf lengths are capped from the available width.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.aldadex.seyir.AnaSekme
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.IzlemeKaydi
import com.aldadex.seyir.veri.MenuHedefi
import com.aldadex.seyir.veri.Sekme
import com.aldadex.seyir.veri.Vitrin
import kotlinx.coroutines.flow.first

private const val RAF_OGE_SINIRI = 8
private const val RAF_AZAMI = 30
private val AFIS_GENISLIGI = 132.dp
private val KANAL_GENISLIGI = 176.dp
private val KART_ARASI = 12.dp
private const val ANA_SAYFA_KATEGORI_RAFI = 6
private const val TANITIM_GORUNUR_ORAN = 0.6F

/**
 * AnaSayfa sets its gec callback on whichever IcerikOdagi instance is current here.
 */
val LocalIcerikOdagi: ProvidableCompositionLocal<IcerikOdagi> = staticCompositionLocalOf { IcerikOdagi() }

// Genişliğe sığan kart sayısından bir eksiği, en az RAF_OGE_SINIRI kadar
private fun rafSiniri(genislik: Dp, kart: Dp): Int {
    // Adding one gap accounts for n cards having only n-1 gaps between them. For example, if the
    // width minus both edges is 1000dp and the cards are posters: (1000+12)/(132+12) is about
    // 7.03, which truncates to 7. Subtracting one gives 6, which is then raised to 8.
    val sigan = ((genislik - RAF_KENARI * 2 + KART_ARASI) / (kart + KART_ARASI)).toInt()
    return maxOf(RAF_OGE_SINIRI, sigan - 1)
}

@Composable
fun IcerikKarti(liste: List<Icerik>, sira: Int, e: AnaEylemler) {
    // The card reads its item by index so that oynat receives the whole shelf list together with
    // the position.
    val icerik = liste[sira]
    val listemde = e.listemde(icerik)
    // Each card keeps its own requester, which is handed to menuAc along with the item.
    val odak = remember { FocusRequester() }
    val menu = { e.menuAc(MenuHedefi.Icerigi(icerik), odak) }
    // Live items get the wider channel card. All other types get a poster card.
    if (icerik.tur == IcerikTuru.CANLI) {
        KanalKarti(icerik, listemde, odak = odak, onUzunBasma = menu) { e.oynat(liste, sira) }
    } else {
        AfisKarti(icerik, listemde, odak = odak, onUzunBasma = menu) { e.oynat(liste, sira) }
    }
}

@Composable
fun KategoriRafi(
    vitrin: Vitrin,
    sekme: AnaSekme,
    kategoriId: String,
    baslik: String,
    e: AnaEylemler,
    odak: FocusRequester? = null
) {
    BoxWithConstraints {
        // maxWidth comes from the surrounding BoxWithConstraints, so the cap follows the shelf's
        // actual width.
        val sinir = rafSiniri(maxWidth, AFIS_GENISLIGI)
        // Recomputed only when the showcase, the category or the cap changes. The shelf items are
        // indices, and anahtar maps each index back to the item's key.
        val ogeler = remember(vitrin, kategoriId, sinir) { vitrin.icerikler(kategoriId).take(sinir) }
        Raf(
            baslik = baslik,
            ogeler = ogeler.indices.toList(),
            anahtar = { ogeler[it].rafAnahtari() },
            tumunuGor = { e.kategoriAc(sekme, kategoriId) },
            odak = odak
        ) { IcerikKarti(ogeler, it, e) }
    }
}

@Composable
fun AnaSayfa(
    vitrin: Vitrin,
    favoriler: Set<String>,
    devamEdilecekler: List<IzlemeKaydi>,
    e: AnaEylemler
) {
    val oneCikanlar = remember(vitrin) { vitrin.oneCikanlar(SLAYT_ADEDI) }
    val slayt = slaytSirasi(oneCikanlar.size)
    val oneCikan = oneCikanlar.getOrNull(slayt)
    val oneCikanKunyesi = slaytKunyesi(oneCikan, e.kunye)
    // Keyed on favoriler as well as vitrin, so the list is filtered again when favourites change
    // even though the filter calls e.listemde.
    val listem = remember(vitrin, favoriler) { vitrin.gorunenler.filter { e.listemde(it) } }
    // Uses the first live category only, capped at 30 items. It is empty when there is no live
    // category.
    val canliOrnek = remember(vitrin) {
        vitrin.kategoriler(Sekme.CANLI).firstOrNull()?.let {
            vitrin.icerikler(it.kategori.id).take(RAF_AZAMI)
        }.orEmpty()
    }

    // Film ve dizi kategorileri sırayla birbirine katılır
    val kategoriRaflari = remember(vitrin) {
        // Example: films [A, B, C] and series [X] give A, X, B, C. The longer side continues once
        // the shorter one runs out.
        val filmler = vitrin.kategoriler(Sekme.FILM).take(ANA_SAYFA_KATEGORI_RAFI).map { AnaSekme.FILM to it }
        val diziler = vitrin.kategoriler(Sekme.DIZI).take(ANA_SAYFA_KATEGORI_RAFI).map { AnaSekme.DIZI to it }
        (0 until maxOf(filmler.size, diziler.size)).flatMap {
            listOfNotNull(filmler.getOrNull(it), diziler.getOrNull(it))
        }
    }
    val ilkOdak = remember { FocusRequester() }
    val liste = rememberLazyListState()
    // The map survives recomposition. Its keys are the same strings as the LazyColumn item keys,
    // which lets visibleItemsInfo keys find them.
    val rafOdaklari = remember { mutableMapOf<String, FocusRequester>() }

    fun rafOdagi(rafOdaklari: MutableMap<String, FocusRequester>, anahtar: String): FocusRequester =
        rafOdaklari.getOrPut(anahtar) { FocusRequester() }

    // Tanıtım yeterince görünürse ona, değilse görünen ilk odaklanabilir rafa odaklanır
    fun gorunenIcerigeOdaklan(
        liste: LazyListState,
        ilkOdak: FocusRequester,
        rafOdaklari: Map<String, FocusRequester>
    ): Boolean {
        val gorunenler = liste.layoutInfo.visibleItemsInfo
        val tanitim = gorunenler.firstOrNull()?.takeIf { it.index == 0 }
        // The offset becomes negative as the slide scrolls up. With a size of 480 and an offset of
        // -250, 250 < 288, so the slide counts as visible; at -300 it does not.
        val tanitimGorunur = tanitim != null && -tanitim.offset < tanitim.size * TANITIM_GORUNUR_ORAN
        val adaylar = if (tanitimGorunur) {
            listOf(ilkOdak)
        } else {
            // Skips the first visible item and keeps only items that have a registered requester,
            // in screen order.
            gorunenler.drop(1).mapNotNull { rafOdaklari[it.key] }
        }
        // Stops at the first requester that accepts focus. A thrown exception counts as a refusal.
        return adaylar.any { runCatching { it.requestFocus(FocusDirection.Enter) }.getOrDefault(false) }
    }

    val icerikOdagi = LocalIcerikOdagi.current
    DisposableEffect(icerikOdagi) {
        icerikOdagi.gec = { gorunenIcerigeOdaklan(liste, ilkOdak, rafOdaklari) }
        // The callback is cleared on dispose so that it no longer refers to this screen's list
        // state.
        onDispose { icerikOdagi.gec = null }
    }
    // Keyed on whether a featured item exists, not on which one, so slide changes do not refocus.
    // It waits until the list has laid out visible items.
    LaunchedEffect(oneCikan != null) {
        if (oneCikan == null) return@LaunchedEffect
        snapshotFlow { liste.layoutInfo.visibleItemsInfo }.first { it.isNotEmpty() }
        gorunenIcerigeOdaklan(liste, ilkOdak, rafOdaklari)
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // 72% of the height, clamped between 300 and 480dp. For example, 540dp gives 388.8dp, and
        // 1080dp gives 777.6dp, which clamps to 480dp.
        val tanitimYuksekligi = (maxHeight * 0.72F).coerceIn(300.dp, 480.dp)
        LazyColumn(modifier = Modifier.fillMaxSize(), state = liste) {
        item(key = "one-cikan") {
            if (oneCikan != null) {
                OneCikan(
                    icerik = oneCikan,
                    kategoriAdi = vitrin.kategoriAdi(oneCikan.kategoriId),
                    listemde = e.listemde(oneCikan),
                    ilkOdak = ilkOdak,
                    yukseklik = tanitimYuksekligi,
                    onIzle = { e.oynat(listOf(oneCikan), 0) },
                    onListem = { e.listemDegistir(oneCikan) },
                    sayfa = slayt,
                    toplam = oneCikanlar.size,
                    kunye = oneCikanKunyesi
                )
            } else {
                // The spacer keeps the top entry at index 0 when there is no featured item.
                Spacer(Modifier.height(96.dp))
            }
        }

        item(key = "devam") {
            // These items are watch records themselves. Their key comes from the underlying
            // content.
            Raf(
                baslik = "İzlemeye devam et",
                ogeler = devamEdilecekler,
                anahtar = { it.icerik.rafAnahtari() },
                odak = rafOdagi(rafOdaklari, "devam")
            ) { kayit ->
                val kartOdak = remember { FocusRequester() }
                DevamKarti(
                    kayit = kayit,
                    odak = kartOdak,
                    onUzunBasma = { e.menuAc(MenuHedefi.Icerigi(kayit.icerik, true), kartOdak) },
                    onClick = { e.devamEt(kayit) }
                )
            }
        }
        item(key = "listem") {
            Raf(
                baslik = "Listem",
                ogeler = listem.indices.toList(),
                anahtar = { listem[it].rafAnahtari() },
                tumunuGor = { e.sekmeSec(AnaSekme.LISTEM) },
                odak = rafOdagi(rafOdaklari, "listem")
            ) {
                IcerikKarti(listem, it, e)
            }
        }
        item(key = "canli") {
            // Capped with the channel card width, using the outer BoxWithConstraints width.
            val kadar = canliOrnek.take(rafSiniri(maxWidth, KANAL_GENISLIGI))
            Raf(
                baslik = "Canlı TV",
                ogeler = kadar.indices.toList(),
                anahtar = { kadar[it].rafAnahtari() },
                tumunuGor = { e.sekmeSec(AnaSekme.CANLI) },
                odak = rafOdagi(rafOdaklari, "canli")
            ) {
                IcerikKarti(kadar, it, e)
            }
        }
        kategoriRaflari.forEach { (sekme, ozet) ->
            item(key = "raf-${ozet.kategori.id}") {
                // The title combines the tab name with the category name.
                val ad = if (sekme == AnaSekme.FILM) "Filmler" else "Diziler"
                KategoriRafi(vitrin, sekme, ozet.kategori.id, "$ad · ${ozet.kategori.ad}", e,
                    odak = rafOdagi(rafOdaklari, "raf-${ozet.kategori.id}"))
            }
        }

        // The trailing item has no requester, so it never becomes a focus candidate.
        item(key = "son") {
        }
    }
}
}
