/*
 * Shows a full-screen PIN pad over a dimmed backdrop and runs either a two-entry PIN creation or a
 * single-entry check against the caller's onGir, with a lockout countdown polled from beklemeMs.
 * Digits from on-screen keys and from the physical keyboard both go through bas, which appends to
 * the shared pin state and hands a full PIN to tamamla. tamamla moves the flow on through
 * ilkGiris, hata and kalanMs, and the title, dots and message are recomposed from those states. A
 * help view can replace the keypad, and it offers the reset page as a QR code on TV or as a button
 * elsewhere.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.arayuz.rakam
import com.aldadex.seyir.arayuz.soluk
import com.aldadex.seyir.arayuz.vurgu
import com.aldadex.seyir.arayuz.yuzey
import com.aldadex.seyir.arayuz.yuzeyAcik
import com.aldadex.seyir.tvMi
import com.aldadex.seyir.veri.EbeveynKilidi.PIN_UZUNLUGU
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import kotlinx.coroutines.delay

/**
 * Tam ekran PIN penceresi.
 *
 * - [olustur] `true`: yeni PIN iki kez girilir; iki giriş eşleşirse `onGir(pin)`
 *   çağrılır, eşleşmezse baştan istenir.
 * - [olustur] `false`: girilen PIN `onGir(pin)`'e verilir; `false` dönerse
 *   "PIN yanlış" gösterilir ve `beklemeMs()` süresince yeni rakam kabul edilmez.
 * - [unuttum] verilmişse "PIN'imi unuttum" seçeneği çıkar ve sıfırlama yardımı
 *   gösterilir; oradaki "Sıfırladım, yenile" [onSifirlandi]'yi çağırır.
 *
 * Pencerenin dışına dokunmak [onIptal]'i çağırır. Rakamlar ve silme tuşları
 * fiziksel klavyeden de girilebilir.
 */
@Composable
fun PinPenceresi(
    olustur: Boolean,
    aciklama: String,
    unuttum: String? = null,
    onSifirlandi: () -> Unit = {},
    onGir: (pin: String) -> Boolean,
    beklemeMs: () -> Long,
    onIptal: () -> Unit,
) {
    /** Henüz gönderilmemiş, yazılmakta olan PIN. */
    var pin by remember { mutableStateOf("") }
    /** PIN belirleme akışında ilk girilen PIN; null ise henüz ilki girilmemiştir. */
    var ilkGiris by remember { mutableStateOf<String?>(null) }
    // Message shown under the dots; while kalanMs is above zero the lockout text is shown instead.
    var hata by remember { mutableStateOf<String?>(null) }
    // Seeded from beklemeMs() so a lockout already running when the window opens blocks entry at
    // once. Creating a PIN is never locked out, as model.pinGir checks the wait only to verify.
    var kalanMs by remember { mutableLongStateOf(if (olustur) 0L else beklemeMs()) }
    // When true and unuttum is non-null, the help view replaces the keypad until its Geri button
    // clears this.
    var unuttumAcik by remember { mutableStateOf(false) }

    // Açılışta odak "1" tuşuna verilir.
    val ilkOdak = remember { FocusRequester() }
    // requestFocus is wrapped in runCatching so a failed focus request cannot crash the window.
    // The effect is keyed on Unit, so it runs once per window; returning from the help view does
    // not move focus back to "1".
    LaunchedEffect(Unit) { runCatching { ilkOdak.requestFocus() } }

    // Bekleme süresi varken sayaç her saniye güncellenir.
    val sayimda = kalanMs > 0
    // Keyed on whether a countdown is running, so the effect starts again when a wrong PIN turns
    // kalanMs from 0 to positive. Each second it rereads beklemeMs() instead of subtracting
    // locally, so the caller's clock stays the source of truth. If beklemeMs() gives 2500, later
    // reads give about 1500, then 500, then 0, and the loop ends.
    LaunchedEffect(sayimda) {
        while (kalanMs > 0) {
            delay(1_000)
            kalanMs = beklemeMs()
        }
    }

    /** Tam PIN girildiğinde akışı ilerletir. */
    fun tamamla(girilen: String) {
        // The dots are cleared before onGir runs, so every outcome starts the next attempt from an
        // empty PIN.
        pin = ""
        if (!olustur) {
            // After a rejection, the lockout length is read from beklemeMs(). If that returns 0,
            // only "PIN yanlış" is shown and typing can go on at once.
            if (!onGir(girilen)) {
                kalanMs = beklemeMs()
                hata = "PIN yanlış"
            }
        } else if (ilkGiris == null) {
            ilkGiris = girilen
            hata = null
        } else if (ilkGiris == girilen) {
            // In the creation flow the Boolean returned by onGir is ignored.
            onGir(girilen)
        } else {
            // A mismatch discards the first entry, so the title goes back to "Yeni PIN belirle"
            // and both entries must be made again.
            ilkGiris = null
            hata = "PIN'ler eşleşmedi, baştan gir"
        }
    }

    /** Bir tuşa basışı işler: sayı biriktirir, silme geri alır, iptal çıkar. */
    fun bas(tus: Char) {
        when (tus) {
            // Deleting works even during a lockout, and dropLast on an empty PIN leaves it empty.
            SIL -> pin = pin.dropLast(1)
            IPTAL -> onIptal()
            else -> if (kalanMs <= 0 && pin.length < PIN_UZUNLUGU) {
                pin += tus
                // The digit that fills the last slot submits at once; there is no confirm key.
                if (pin.length == PIN_UZUNLUGU) tamamla(pin)
            }
        }
    }

    val baslik = when {
        !olustur -> "PIN'i gir"
        ilkGiris == null -> "Yeni PIN belirle"
        else -> "PIN'i tekrar gir"
    }

    // The outer box is the dimmed backdrop. A tap anywhere on it that the inner card does not
    // absorb calls onIptal, and it has no ripple.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xE6000000))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onIptal)
            .onPreviewKeyEvent { olay ->
                if (olay.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // onPreviewKeyEvent sees key-down events before the focused keypad button does; a
                // non-null result of rakam is fed to bas like an on-screen press.
                val rakam = rakam(olay)
                when {
                    rakam != null -> bas(rakam)
                    olay.key == Key.Backspace || olay.key == Key.Delete -> bas(SIL)
                    else -> return@onPreviewKeyEvent false
                }
                // Returning true consumes handled digits and deletes so the focused button does
                // not also act on them. Other keys fall through, so focused buttons still receive
                // key events.
                true
            },
        contentAlignment = Alignment.Center,
    ) {
        // The empty click handler swallows taps on the card so they do not reach the backdrop's
        // onIptal.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .background(yuzey, RoundedCornerShape(16.dp))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(32.dp), tint = vurgu)
            Spacer(Modifier.height(8.dp))
            Text(baslik, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(
                aciklama,
                fontSize = 13.sp,
                color = soluk,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(260.dp),
            )
            Spacer(Modifier.height(16.dp))

            // PIN noktaları: girilen rakam sayısı kadar dolar.
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                // Dot i is filled when i < pin.length; with two digits typed, dots 0 and 1 are
                // filled and the rest stay outlined.
                repeat(PIN_UZUNLUGU) { i ->
                    Box(
                        Modifier
                            .size(16.dp)
                            .background(if (i < pin.length) vurgu else Color.Transparent, CircleShape)
                            .border(2.dp, if (i < pin.length) vurgu else soluk, CircleShape),
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
            // Seconds are rounded up: 1500 ms gives (1500 + 999) / 1000 = 2, 1000 gives 1, and 1
            // ms still gives 1, so "0 sn" never appears while locked.
            Text(
                text = if (kalanMs > 0) {
                    "Çok fazla yanlış deneme. ${(kalanMs + 999) / 1_000} sn sonra tekrar dene."
                } else hata.orEmpty(),
                fontSize = 13.sp,
                color = Color(0xFFFF8A80),
                textAlign = TextAlign.Center,
                modifier = Modifier.width(260.dp),
            )
            Spacer(Modifier.height(10.dp))

            // Both conditions are checked, so setting unuttumAcik without a unuttum text still
            // shows the keypad.
            if (unuttumAcik && unuttum != null) {
                UnuttumBilgisi(
                    tarif = unuttum,
                    adres = "https://site.example/hesap/profiller",
                    onSifirlandi = onSifirlandi,
                    onGeri = { unuttumAcik = false },
                )
            } else {
                // Tuş takımı; ilk odak "1" tuşundadır.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    // The rows are drawn top to bottom, and the last row holds delete, 0 and
                    // cancel in that order.
                    TUS_TAKIMI.forEach { satir ->
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            satir.forEach { tus ->
                                Tus(
                                    tus = tus,
                                    modifier = if (tus == '1') Modifier.focusRequester(ilkOdak) else Modifier,
                                    onClick = { bas(tus) },
                                )
                            }
                        }
                    }
                }
                // The "PIN'imi unuttum" link is shown only when the caller passes a unuttum text.
                if (unuttum != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "PIN'imi unuttum",
                        color = soluk,
                        fontSize = 14.sp,
                        modifier = Modifier
                            .odakVurgusu(RoundedCornerShape(8.dp))
                            .clickable { unuttumAcik = true }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
            }
        }
    }
}

/**
 * Sentinel characters for the non-digit keys; bas, TUS_TAKIMI and Tus all compare against these
 * same constants.
 */
private const val SIL = '<'
private const val IPTAL = 'x'

/** Tuş takımının satırları; alt satırda silme, 0 ve iptal bulunur. */
private val TUS_TAKIMI = listOf("123", "456", "789", "${SIL}0$IPTAL")

/** Tuş takımında tek bir tuş: silme simgesi, "İptal" yazısı ya da rakam. */
@Composable
private fun Tus(tus: Char, modifier: Modifier, onClick: () -> Unit) = Box(
    modifier
        .size(72.dp, 52.dp)
        .odakVurgusu(RoundedCornerShape(10.dp))
        .background(yuzeyAcik, RoundedCornerShape(10.dp))
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center,
) {
    // The key's character picks its look; any character other than SIL or IPTAL is drawn as its
    // own text.
    when (tus) {
        SIL -> Icon(Icons.AutoMirrored.Filled.Backspace, contentDescription = "Sil")
        IPTAL -> Text("İptal", color = soluk, fontSize = 14.sp)
        else -> Text(tus.toString(), fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * "PIN'imi unuttum" yardım ekranı: [tarif] ve sıfırlama sayfasının [adres]i
 * gösterilir. TV'de adres QR kod olarak, diğer cihazlarda "Siteyi aç"
 * düğmesiyle sunulur.
 */
@Composable
private fun UnuttumBilgisi(
    tarif: String,
    adres: String,
    onSifirlandi: () -> Unit,
    onGeri: () -> Unit,
) {
    // tv decides which of the two buttons below gets the shared odak requester and whether the
    // address is shown as a QR code or an open button.
    val tv = tvMi()
    val tarayici = LocalUriHandler.current
    val odak = remember { FocusRequester() }
    // odak is attached to exactly one element, "Siteyi aç" off TV or "Sıfırladım, yenile" on TV,
    // so this request lands on whichever is shown.
    LaunchedEffect(Unit) { runCatching { odak.requestFocus() } }
    Column(
        modifier = Modifier.width(280.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("PIN'i sıfırlamak için", fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        Text(tarif, fontSize = 14.sp, color = soluk, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        if (tv) {
            // TV'de adres QR kod olarak gösterilir, telefonla okutulur.
            Text("Telefonunla okut:", fontSize = 13.sp, color = soluk)
            Spacer(Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .size(170.dp)
                    .background(Color.White, RoundedCornerShape(12.dp))
                    .padding(10.dp),
            ) {
                // The painter is remembered by the library for the given adres, so the QR code is
                // not rebuilt on every recomposition.
                Image(
                    painter = rememberQrCodePainter(adres),
                    contentDescription = "Sıfırlama sayfası için QR kod",
                    modifier = Modifier.fillMaxSize(),
                )
            }
        } else {
            // openUri is wrapped in runCatching, so an exception while opening the page is
            // swallowed and the help view stays open.
            Text(
                "Siteyi aç",
                modifier = Modifier
                    .focusRequester(odak)
                    .odakVurgusu(RoundedCornerShape(10.dp))
                    .background(vurgu, RoundedCornerShape(10.dp))
                    .clickable { runCatching { tarayici.openUri(adres) } }
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                color = Color.Black,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Spacer(Modifier.height(4.dp))
        Text(adres.removePrefix("https://"), fontSize = 12.sp, color = soluk)
        Spacer(Modifier.height(10.dp))
        Text("Sıfırladıktan sonra:", fontSize = 13.sp, color = soluk)
        Spacer(Modifier.height(6.dp))
        // TV'de ilk odak bu düğmeye verilir.
        Text(
            "Sıfırladım, yenile",
            fontWeight = FontWeight.SemiBold,
            modifier = (if (tv) Modifier.focusRequester(odak) else Modifier)
                .odakVurgusu(RoundedCornerShape(10.dp))
                .background(yuzeyAcik, RoundedCornerShape(10.dp))
                .clickable(onClick = onSifirlandi)
                .padding(horizontal = 20.dp, vertical = 12.dp),
        )
        Spacer(Modifier.height(8.dp))
        // Geri only closes the help view; the keypad returns, and the typed pin and any lockout
        // are kept.
        Text(
            "Geri",
            color = soluk,
            modifier = Modifier
                .odakVurgusu(RoundedCornerShape(10.dp))
                .clickable(onClick = onGeri)
                .padding(horizontal = 20.dp, vertical = 10.dp),
        )
    }
}
