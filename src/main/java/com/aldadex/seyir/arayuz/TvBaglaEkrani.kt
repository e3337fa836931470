/*
 * Shows a screen that links a TV or computer to the current account by a pairing code, then
 * reports success. State comes from `model.tvBaglama`, whose `baglanan`, `calisiyor` and `hata`
 * fields choose what is drawn. A code reaches `model.tvyiBagla` in one of three ways: from
 * `gelenKod` when the screen opens, from a QR scan through the `LocalQrTarayici` lambda, or from
 * typing and pressing Done or Bağla. `EslestirmeKodu.yazarken` reformats text while it is typed,
 * and a non-null result from `EslestirmeKodu.coz` marks a code as usable. Once `baglanan` is set,
 * the form is replaced by `Basarili`, whose button leaves through `model.geri`.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.bulut.EslestirmeKodu

import kotlinx.coroutines.launch

/**
 * Barkod/QR tarayıcısı; TV bağlama ekranı kullanır. Varsayılan değer null → tarama düğmesi gizlenir.
 */
val LocalQrTarayici = staticCompositionLocalOf<(suspend () -> String?)?> { null }

/**
 * TV bağlama. TV ekranı bir kod ve QR gösterir; kullanıcı o kodu / QR'ı bu ekrandan girer,
 * TV uygulaması bu hesapla açılır.
 */
@Composable
fun TvBaglaEkrani(model: UygulamaModeli, gelenKod: String) {
    // `collectAsState` recomposes the screen on every new linking state, so the spinner, the error
    // line and the switch to the success view all follow the model.
    val durum by model.tvBaglama.collectAsState()
    val tarayici = LocalQrTarayici.current
    // This scope is tied to the composition, so a scan still running is cancelled when the screen
    // leaves composition.
    val kapsam = rememberCoroutineScope()
    // Kutu gelen kodla başlar; `rememberSaveable` ile yeniden oluşturmada korunur.
    var kod by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(imlecSonda(EslestirmeKodu.yazarken(gelenKod))) }
    // QR okuma/çözme aşamasındaki hata.
    var okumaHatasi by rememberSaveable { mutableStateOf<String?>(null) }

    // Gelen kod çözülebiliyorsa ekran açılışta otomatik bağlar.
    LaunchedEffect(gelenKod) {
        // The effect is keyed on `gelenKod`, so it runs again only when the incoming code changes,
        // not on every recomposition. If the code cannot be decoded, nothing is sent and the code
        // only prefills the box.
        if (EslestirmeKodu.coz(gelenKod) != null) model.tvyiBagla(gelenKod)
    }

    Box(modifier = Modifier.fillMaxSize().background(zemin), contentAlignment = Alignment.Center) {
        // The width is capped at 440 dp so the form stays narrow on wide displays. Vertical
        // scrolling keeps the buttons reachable when the keyboard or a short screen cuts off
        // space.
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Marka()
            // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null
            // for `Basarili`.
            val baglanan = durum.baglanan
            if (baglanan != null) {
                Basarili(tv = baglanan, onTamam = { model.geri() })
            } else {
                Text("TV / bilgisayar bağla", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(
                    "TV'de Loca'yı aç; ekranda bir kod ve QR görünür. QR'ı okut ya da kodu yaz, TV bu hesapla açılsın.",
                    color = soluk,
                )

                // Tarayıcı varsa QR tarama düğmesi gösterilir; yoksa düğme gizlenir.
                if (tarayici != null) {
                    Button(
                        onClick = {
                            okumaHatasi = null
                            kapsam.launch {
                                // If the scanner returns null or throws, the coroutine just ends.
                                // No error text is shown and the box keeps its current code.
                                val s = runCatching { tarayici() }.getOrNull() ?: return@launch
                                // On a successful decode, the decoded value, not the raw scan
                                // text, fills the box and is sent for linking. On a failed decode,
                                // only the read error is set.
                                EslestirmeKodu.coz(s)?.also { kod = imlecSonda(it); model.tvyiBagla(it) }
                                    ?: run { okumaHatasi = "Bu QR bir Loca TV kodu değil." }
                            }
                        },
                        enabled = !durum.calisiyor,
                        modifier = Modifier.fillMaxWidth().height(56.dp).odakVurgusu(),
                    ) { Text("QR kodu tara") }
                    // This hint appears only together with the scan button, because it offers
                    // typing as the other choice.
                    Text(
                        "ya da kodu yaz", modifier = Modifier.fillMaxWidth(),
                        color = soluk, fontSize = 13.sp, textAlign = TextAlign.Center,
                    )
                }

                // When formatting leaves the text unchanged, the user's own cursor and selection
                // are kept, so editing in the middle of the code still works. The cursor jumps to
                // the end only when `yazarken` changed something.
                OutlinedTextField(
                    value = kod,
                    onValueChange = { yeni ->
                        // A typed code replaces a scanned one, so the scan's read error goes too.
                        okumaHatasi = null
                        val bicimli = EslestirmeKodu.yazarken(yeni.text)
                        // Formatting (capitals, the dash) moves characters, so the cursor then goes to the end.
                        kod = if (bicimli == yeni.text) yeni else imlecSonda(bicimli)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.Bold, letterSpacing = 4.sp,
                    ),
                    label = { Text("Kod") },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = { model.tvyiBagla(kod.text) }),
                    singleLine = true,
                )
                // Okuma hatası veya bağlama hatası gösterilir.
                (okumaHatasi ?: durum.hata)?.let { Text(it, color = hataRengi) }
                // The button stays off until `coz` accepts the text, and also while a request
                // runs, so one code cannot be sent twice by repeated taps. It sends `kod.text` as
                // typed, while the scan path sends the decoded value.
                OutlinedButton(
                    onClick = { model.tvyiBagla(kod.text) },
                    enabled = !durum.calisiyor && EslestirmeKodu.coz(kod.text) != null,
                    modifier = Modifier.fillMaxWidth().height(52.dp).odakVurgusu(),
                ) {
                    // The spinner replaces the label only while `calisiyor` is true, which is the
                    // same time the button is disabled.
                    if (durum.calisiyor) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    else Text("Bağla")
                }
                // Cancelling uses the same `model.geri` call as the success view's Tamam button.
                TextButton(
                    onClick = { model.geri() },
                    modifier = Modifier.fillMaxWidth().odakVurgusu(),
                ) { Text("Vazgeç") }
            }
        }
    }
}

/** İmleci metnin sonunda duran kutu değeri. */
private fun imlecSonda(metin: String) = TextFieldValue(metin, TextRange(metin.length))

/**
 * Shows the confirmation for a linked device. `tv` is the name from `durum.baglanan`, and
 * `onTamam` is the caller's exit action.
 */
@Composable
private fun Basarili(tv: String, onTamam: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The icon has no content description, since the heading below already says the link
        // succeeded.
        Icon(
            Icons.Filled.CheckCircle, contentDescription = null,
            modifier = Modifier.size(72.dp), tint = vurgu,
        )
        // The name is placed into the heading as given, with no formatting.
        Text("$tv bağlandı", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text("TV birkaç saniye içinde kendiliğinden açılacak.", color = soluk, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        // This button does not change the linking state. It only runs `onTamam`, which here leaves
        // the screen.
        Button(onClick = onTamam, modifier = Modifier.fillMaxWidth().height(52.dp).odakVurgusu()) {
            Text("Tamam")
        }
    }
}
