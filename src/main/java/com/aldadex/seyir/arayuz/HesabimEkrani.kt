/*
 * Renders the account screen from two model state flows: the account state (loading, error, or
 * ready with a license summary and device list) and the web-link state. While the screen is shown,
 * a loop re-fetches the account on a fixed interval. Device rows call back into the model to
 * remove a device, and a row shows a spinner while its id matches the model's in-progress id. The
 * web section asks the model for a link. When the link is ready, non-TV devices open it in the
 * browser and close it at once, while a TV shows it as a QR code until closed. After the first
 * composition, focus is requested once through a requester shared by the retry and back buttons.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.HesabimDurumu
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.WebBaglantisi
import com.aldadex.seyir.bulut.CihazKaydi
import com.aldadex.seyir.bulut.HesabimMetinleri
import com.aldadex.seyir.bulut.HesapOzeti
import com.aldadex.seyir.tvMi
import io.github.alexzhirkevich.qrose.rememberQrCodePainter
import kotlin.time.Clock
import kotlinx.coroutines.delay

// Hesabım ekranı: lisans bilgisi, cihaz listesi (cihaz kaldırma) ve web'deki Hesabım
// sayfasına geçiş.

@Composable
fun HesabimEkrani(model: UygulamaModeli) {
    // Each value emitted by model.hesabim recomposes the screen and picks the branch of the when
    // below.
    val durum by model.hesabim.collectAsState()
    val web by model.webBaglantisi.collectAsState()
    // The same requester is attached to the retry button in the error state and to the back
    // button, which is always present.
    val ilkOdak = remember { FocusRequester() }

    // Ekran açıkken hesap bilgisini belirli aralıklarla yenile.
    LaunchedEffect(Unit) {
        // The loop ends only when the composable leaves composition and its coroutine is
        // cancelled. The first refresh comes after one full 30,000 ms wait, not immediately.
        while (true) {
            delay(YENILEME_MS)
            model.hesabimYenile()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(zemin),
        contentAlignment = Alignment.TopCenter,
    ) {
        // widthIn caps the column at 620 dp on wide screens, while fillMaxWidth lets it shrink on
        // narrow ones. verticalScroll keeps a long device list reachable.
        Column(
            Modifier
                .widthIn(max = 620.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("Hesabım", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)

            // Binding durum to a local val lets the Hata and Hazir branches smart-cast to their
            // fields.
            when (val su = durum) {
                HesabimDurumu.Yukleniyor ->
                    CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 3.dp)

                is HesabimDurumu.Hata -> {
                    Text(su.mesaj, color = hataRengi)
                    TextButton(
                        onClick = { model.hesabimYenile() },
                        modifier = Modifier.focusRequester(ilkOdak).odakVurgusu(),
                    ) { Text("Tekrar dene") }
                }

                is HesabimDurumu.Hazir -> {
                    LisansKarti(su.ozet)

                    Text("Cihazlar", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                    su.ozet.cihazlar.forEach { cihaz ->
                        CihazSatiri(
                            cihaz = cihaz,
                            kaldiriliyor = su.islemde == cihaz.id,
                            onKaldir = { model.cihazKaldir(cihaz) },
                        )
                    }
                    // A non-null hata is shown under the device list without leaving the ready
                    // state, so the list stays visible.
                    su.hata?.let { Text(it, color = hataRengi, fontSize = 13.sp) }
                }
            }

            // WebBolumu is composed in every account state, so a web link can be requested even
            // while loading or after an error.
            WebBolumu(
                web = web,
                onAl = { model.webBaglantisiAl() },
                onKapat = { model.webBaglantisiKapat() },
            )

            // Her durumda görünen geri düğmesi.
            TextButton(
                onClick = { model.geri() },
                modifier = Modifier.focusRequester(ilkOdak).odakVurgusu(),
            ) { Text("Geri") }
        }
    }

    // Ekran açılınca odağı ilk düğmeye ver.
    LaunchedEffect(Unit) { runCatching { ilkOdak.requestFocus() } }

}

/**
 * Shows the account email and the license type, coloured by whether the license is active. It also
 * shows an optional end date and the device count against the license's device limit.
 */
@Composable
private fun LisansKarti(ozet: HesapOzeti) {
    val lisans = ozet.lisans
    Column(
        Modifier
            .fillMaxWidth()
            .background(yuzey, KART)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(ozet.email, color = soluk, fontSize = 13.sp)
        Text(
            HesabimMetinleri.lisansTuru(lisans),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = if (lisans.aktif) vurgu else hataRengi,
        )
        // The end-date line is left out when HesabimMetinleri.tarih returns null.
        HesabimMetinleri.tarih(lisans.bitis)?.let {
            Text("Bitiş: $it", color = Color.White)
        }
        Text(
            HesabimMetinleri.cihazSayisi(ozet.cihazlar.size, lisans.cihazSiniri),
            color = soluk,
        )
    }
}

/**
 * onay is keyed on cihaz.id, so it resets when this position in the list gets a different device.
 * Otherwise it stays set after the first tap.
 */
@Composable
private fun CihazSatiri(cihaz: CihazKaydi, kaldiriliyor: Boolean, onKaldir: () -> Unit) {
    // Onaysız silme yok: ilk basışta sorar, ikincide siler.
    var onay by remember(cihaz.id) { mutableStateOf(false) }

    Row(
        Modifier
            .fillMaxWidth()
            .background(yuzey, KART)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all remaining width, which keeps the remove control at
        // the row's end.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(cihaz.ad, fontWeight = FontWeight.SemiBold)
                if (cihaz.buCihaz) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Bu cihaz",
                        Modifier
                            .background(vurgu, RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.Black,
                        fontSize = 11.sp,
                    )
                }
            }
            // ifEmpty turns an empty platform label into null, and listOfNotNull drops nulls. With
            // both parts present the text is "label · time". With an empty label it is just the
            // time, with no separator.
            Text(
                listOfNotNull(
                    cihaz.platformEtiketi.ifEmpty { null },
                    HesabimMetinleri.once(cihaz.sonGorulme, Clock.System.now().toEpochMilliseconds()),
                ).joinToString(" · "),
                color = soluk,
                fontSize = 13.sp,
            )
            // Cihazda şu an izlenen içerik, varsa.
            HesabimMetinleri.izliyor(cihaz)?.let { satir ->
                Text(satir, color = Yesil, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }

        // The row for the current device never gets a remove control.
        if (!cihaz.buCihaz) {
            if (kaldiriliyor) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                // The first tap only sets onay. Only a second tap while onay is true calls
                // onKaldir.
                TextButton(onClick = { if (onay) onKaldir() else onay = true }, modifier = Modifier.odakVurgusu()) {
                    Text(
                        if (onay) "Emin misin? Tekrar bas" else "Kaldır",
                        color = if (onay) hataRengi else soluk,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

/**
 * Web'deki Hesabım sayfasına geçiş: TV'de QR kod gösterilir, diğer cihazlarda adres
 * tarayıcıda açılır.
 */
@Composable
private fun WebBolumu(web: WebBaglantisi?, onAl: () -> Unit, onKapat: () -> Unit) {
    // tv selects between the QR path and the browser path, both in the effect and in the when
    // below.
    val tv = tvMi()
    val tarayici = LocalUriHandler.current

    Text(
        "Diğer işlemler",
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
    )
    Text(
        "Şifre değiştirme, IPTV profillerini düzenleme ve PIN sıfırlama web'deki Hesabım " +
            "sayfasında. Tekrar şifre sorulmaz.",
        color = soluk,
        fontSize = 13.sp,
    )

    // Bağlantı hazır olunca TV dışında adresi tarayıcıda aç ve bağlantıyı kapat.
    LaunchedEffect(web) {
        // The effect restarts on every change of web and does nothing unless the link is ready.
        val hazir = web as? WebBaglantisi.Hazir ?: return@LaunchedEffect
        if (!tv) {
            runCatching { tarayici.openUri(hazir.adres) }
            // onKapat runs even if openUri threw, because runCatching swallows the exception.
            onKapat()
        }
    }

    when (web) {
        is WebBaglantisi.Hazir -> if (tv) {
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // QR kod için beyaz zemin.
                Box(
                    Modifier
                        .size(200.dp)
                        .background(Color.White, RoundedCornerShape(12.dp))
                        .padding(10.dp),
                ) {
                    // The QR code encodes exactly web.adres, the same address the non-TV path
                    // opens.
                    Image(
                        painter = rememberQrCodePainter(web.adres),
                        contentDescription = "Hesabım sayfası için QR kod",
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "Telefonunla okut. 5 dakika geçerli, bir kez kullanılır.",
                    color = soluk,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
                // Closing is left to the user on a TV; the effect never calls onKapat there.
                TextButton(onClick = onKapat, modifier = Modifier.odakVurgusu()) { Text("Kapat") }
            }
        }
        WebBaglantisi.Hazirlaniyor ->
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        // Boşta ya da hata: açma düğmesi.
        is WebBaglantisi.Hata, null -> {
            // The error text sits above the open button, so the same button serves as the retry.
            if (web is WebBaglantisi.Hata) {
                Text(web.mesaj, color = hataRengi, fontSize = 13.sp)
            }
            // clickable is applied before padding, so the whole padded pill responds to taps, not
            // just the text.
            Text(
                if (tv) "QR kodla telefonda aç" else "Hesabımı tarayıcıda aç",
                modifier = Modifier
                    .odakVurgusu(RoundedCornerShape(10.dp))
                    .background(vurgu, RoundedCornerShape(10.dp))
                    .clickable(onClick = onAl)
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                color = Color.Black,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * KART is the shared corner shape of the license card and every device row.
 */
private val KART = RoundedCornerShape(14.dp)
private val Yesil = Color(0xFF4ADE80)
/**
 * Refresh interval of the account loop: 30,000 ms is 30 seconds.
 */
private const val YENILEME_MS = 30_000L
