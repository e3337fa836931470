/*
 * Builds the catalog pages of the main screen in Compose: a film or series tab with a featured
 * slide and category shelves, a grid for a single category, the starred-items page, a search page,
 * and the shared header and empty-message pieces. The pages read their content from a Vitrin and
 * send user actions (play, star, edit, unlock, card drawing) to the AnaEylemler callbacks passed
 * in. The column pages pad their top by MENU_BOSLUGU so content starts below the navigation bar.
 * The starred and search pages split their items by IcerikTuru into three fixed shelves. Search
 * waits for typing to pause, then queries the Vitrin off the main thread.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.AnaSekme
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.Sekme
import com.aldadex.seyir.veri.Vitrin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Üst gezinti çubuğu için içeriğin üstünde bırakılan boşluk. */
internal val MENU_BOSLUGU = 96.dp

/**
 * Search debounce delay; each keystroke restarts the search effect, so a query runs only after
 * typing pauses for this long.
 */
private const val ARAMA_BEKLEME_MS = 250L

/** Film veya dizi sekmesi: öne çıkan afişler + kategori rafları. */
@Composable
internal fun TurSayfasi(
    vitrin: Vitrin,
    sekme: AnaSekme,
    e: AnaEylemler,
) {
    // Any tab other than FILM is treated as the series tab.
    val tur = if (sekme == AnaSekme.FILM) Sekme.FILM else Sekme.DIZI
    // Both lists are keyed on vitrin and tur, so they are recomputed only when the catalog or the
    // tab changes.
    val kategoriler = remember(vitrin, tur) { vitrin.kategoriler(tur) }
    val oneCikanlar = remember(vitrin, tur) { vitrin.oneCikanlar(SLAYT_ADEDI, tur) }
    val slayt = slaytSirasi(oneCikanlar.size)
    // getOrNull yields null when there are no featured items, which drops the slide item and
    // switches the top padding to MENU_BOSLUGU.
    val oneCikan = oneCikanlar.getOrNull(slayt)
    val oneCikanKunyesi = slaytKunyesi(oneCikan, e.kunye)
    val tanitimOdagi = remember { FocusRequester() }
    // Worked example: a 800 dp tall screen gives 496 dp, clamped to 440; a 400 dp screen gives 248
    // dp, raised to 280.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Slayt yüksekliği ekranın %62'si, 280–440 dp arasında tutulur.
        val yukseklik = (maxHeight * 0.62f).coerceIn(280.dp, 440.dp)
        // Slayt varsa içerik en üstten başlar; yoksa gezinti çubuğu için boşluk bırakılır.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = if (oneCikan != null) 0.dp else MENU_BOSLUGU, bottom = 48.dp),
        ) {
            oneCikan?.let { oc ->
                item(key = "slayt") {
                    OneCikan(
                        icerik = oc,
                        kategoriAdi = vitrin.kategoriAdi(oc.kategoriId),
                        listemde = e.listemde(oc),
                        ilkOdak = tanitimOdagi,
                        yukseklik = yukseklik,
                        onIzle = { e.oynat(listOf(oc), 0) },
                        onListem = { e.listemDegistir(oc) },
                        sayfa = slayt,
                        toplam = oneCikanlar.size,
                        kunye = oneCikanKunyesi,
                    )
                }
            }
            item(key = "baslik") {
                // The edit button edits the category set of the current tur.
                SayfaBasligi(baslik = sekme.baslik, onDuzenle = { e.duzenle(tur) })
            }
            // The empty message is an extra item; the locked-categories row below can still appear
            // with it.
            if (kategoriler.isEmpty()) {
                item(key = "bos") {
                    BosMesaj(metin = "Bu sekmede gösterilecek kategori yok.")
                }
            }
            // Category ids are used as lazy-list keys, so they must be unique within the page.
            items(kategoriler, key = { it.kategori.id }) { kategori ->
                KategoriRafi(vitrin, sekme, kategori.kategori.id, kategori.kategori.ad, e)
            }
            if (vitrin.kilitVar) {
                item(key = "kilitli") {
                    // The outer padding is RAF_KENARI minus 10 dp and the inner padding adds 10 dp
                    // back, so the text lines up with the shelves while the focus highlight
                    // reaches 10 dp past it.
                    Text(
                        text = "🔒 Kilitli kategoriler",
                        color = soluk,
                        modifier = Modifier
                            .padding(horizontal = RAF_KENARI - 10.dp, vertical = 12.dp)
                            .odakVurgusu(RoundedCornerShape(8.dp))
                            .clickable(onClick = e.kilidiAc)
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                    )
                }
            }
        }
    }
}

/** Bir kategorinin tüm içeriklerini ızgaraya yayar. */
@Composable
internal fun KategoriIzgarasi(
    vitrin: Vitrin,
    kategoriId: String,
    e: AnaEylemler,
) {
    // An unknown category name falls back to an empty title through orEmpty.
    val liste = remember(vitrin, kategoriId) { vitrin.icerikler(kategoriId) }
    val baslik = vitrin.kategoriAdi(kategoriId).orEmpty()
    IcerikIzgarasi(baslik = baslik, liste = liste, e = e)
}

/** Listem sekmesi: kanal/film/dizi alt bölümlerinde yıldızlı içerikler. */
@Composable
internal fun ListemSayfasi(
    vitrin: Vitrin,
    favoriler: Set<String>, // tetikleyici — içerik yenileme
    e: AnaEylemler,
) {
    // favoriler is not read inside the lambda; it is only a remember key, so a change to the
    // starred set reruns the e.listemde filter.
    val liste = remember(vitrin, favoriler) {
        vitrin.gorunenler.filter { e.listemde(it) }
    }
    val gruplar = remember(liste) {
        listOf(
            "Kanallarım" to liste.filter { it.tur == IcerikTuru.CANLI },
            "Filmlerim" to liste.filter { it.tur == IcerikTuru.FILM },
            "Dizilerim" to liste.filter { it.tur == IcerikTuru.DIZI },
        )
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = MENU_BOSLUGU, bottom = 48.dp),
    ) {
        item {
            SayfaBasligi(baslik = "Listem", onDuzenle = null)
        }
        // The three group shelves below are still emitted, with empty lists, when nothing is
        // starred.
        if (liste.isEmpty()) {
            item {
                BosMesaj(metin = "Kanal, film ya da diziyi ★ ile yıldızlayınca burada toplanır.")
            }
        }
        for ((baslik, ogeler) in gruplar) {
            // The group titles double as item keys; they are distinct constants.
            item(key = baslik) {
                Raf(
                    baslik = baslik,
                    ogeler = ogeler.indices.toList(),
                    anahtar = { ogeler[it].rafAnahtari() },
                    kart = { IcerikKarti(ogeler, it, e) },
                )
            }
        }
    }
}

/** Arama sayfası: metin kutusu + bulunan içerikleri tür raflarında gösterir. */
@Composable
internal fun AramaSayfasi(
    vitrin: Vitrin,
    e: AnaEylemler,
) {
    // The text survives configuration changes, but sonuc uses plain remember, so after a restore
    // the effect below rebuilds it.
    var metin by rememberSaveable { mutableStateOf("") }
    var sonuc by remember { mutableStateOf<List<Icerik>>(emptyList()) }
    val odak = remember { FocusRequester() }
    // Sayfa açılınca arama kutusu odağı alır; odak isteğindeki hata yutulur.
    LaunchedEffect(Unit) { runCatching { odak.requestFocus() } }
    // A change to either key cancels the running coroutine during its delay. Typing "abc" quickly
    // therefore searches only "abc". A blank text is also passed to ara.
    LaunchedEffect(metin, vitrin) {
        delay(ARAMA_BEKLEME_MS) // tuş basımında her seferinde aramayalım
        // ara runs on the Default dispatcher, and its result is assigned back in the effect's own
        // context.
        sonuc = withContext(Dispatchers.Default) { vitrin.ara(metin) }
    }
    val gruplar = remember(sonuc) {
        listOf(
            "Kanallar" to sonuc.filter { it.tur == IcerikTuru.CANLI },
            "Filmler" to sonuc.filter { it.tur == IcerikTuru.FILM },
            "Diziler" to sonuc.filter { it.tur == IcerikTuru.DIZI },
        )
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = MENU_BOSLUGU, bottom = 48.dp),
    ) {
        item {
            OutlinedTextField(
                value = metin,
                onValueChange = { metin = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = RAF_KENARI)
                    .focusRequester(odak),
                placeholder = { Text("Kanal, film veya dizi ara") },
                leadingIcon = { Text("🔍") },
                singleLine = true,
            )
        }
        // The no-result message needs non-blank text, so an empty query shows only the shelves.
        if (metin.isNotBlank() && sonuc.isEmpty()) {
            item {
                BosMesaj(metin = "\"$metin\" için sonuç yok.")
            }
        }
        for ((baslik, ogeler) in gruplar) {
            item(key = baslik) {
                Raf(
                    baslik = baslik,
                    ogeler = ogeler.indices.toList(),
                    anahtar = { ogeler[it].rafAnahtari() },
                    kart = { IcerikKarti(ogeler, it, e) },
                )
            }
        }
    }
}

/** Afiş ızgarası — bir başlık + içerik listesi. */
@Composable
internal fun IcerikIzgarasi(
    baslik: String,
    liste: List<Icerik>,
    e: AnaEylemler,
) {
    // Adaptive sizing fits as many columns of at least 140 dp as the width allows, and never fewer
    // than one.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(140.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = RAF_KENARI, top = MENU_BOSLUGU, end = RAF_KENARI, bottom = 48.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // maxLineSpan makes the title and item count take a whole row above the cards.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(text = "$baslik  ·  ${liste.size}", fontWeight = FontWeight.Bold, fontSize = 26.sp)
        }
        // Cards are keyed by rafAnahtari, and each card gets the full list plus its index.
        itemsIndexed(liste, key = { _, ic -> ic.rafAnahtari() }) { index, _ ->
            IcerikKarti(liste, index, e)
        }
    }
}

/** Sayfa başlığı + (varsa) düzenleme düğmesi. */
@Composable
internal fun SayfaBasligi(baslik: String, onDuzenle: (() -> Unit)?) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = RAF_KENARI, end = RAF_KENARI, top = 8.dp, bottom = 8.dp),
    ) {
        Text(text = baslik, fontSize = 30.sp, fontWeight = FontWeight.Black)
        // The weighted spacer pushes the edit button to the end of the row.
        Spacer(Modifier.weight(1f))
        // Passing null, as the starred page does, leaves the header without a button.
        if (onDuzenle != null) {
            OutlinedButton(
                onClick = onDuzenle,
                modifier = Modifier.odakVurgusu(RoundedCornerShape(50)),
            ) {
                Text("Düzenle")
            }
        }
    }
}

/** Boş listelerde gösterilen yardımcı mesaj. */
@Composable
internal fun BosMesaj(metin: String) {
    // A fixed 160 dp height keeps the message start-aligned and vertically centred in that band.
    Box(
        modifier = Modifier.fillMaxWidth().height(160.dp).padding(horizontal = RAF_KENARI),
        contentAlignment = Alignment.CenterStart,
    ) {
        Column {
            Text(text = metin, color = soluk)
        }
    }
}
