/*
 * Shows a sign-in screen that waits for approval from another device. The screen is driven by the
 * model's tvKodu state. Entering composition asks the model to start getting a code, and leaving
 * composition stops that process. While the state is Aliniyor a spinner shows. Hazir shows the
 * code and a QR box for its approval address. Hata shows the message and a retry button. A single
 * FocusRequester follows whichever button belongs to the current state, so a remote always has a
 * target.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.TvKoduDurumu
import com.aldadex.seyir.UygulamaModeli
import io.github.alexzhirkevich.qrose.rememberQrCodePainter

/**
 * Cihaz onay akışıyla giriş ekranı — kumandayla kullanılabilsin diye
 * odak her durumda bir düğmeye verilir.
 *
 * Kullanıcı telefonuyla onay adresine girip ekrandaki kodu onaylayınca
 * cihaz kendiliğinden açılır (model.tvKodu izlenir).
 */
@Composable
fun TvGirisEkrani(model: UygulamaModeli) {
    // Collected as Compose state, so each new TvKoduDurumu recomposes the screen and restarts the
    // focus effect keyed on it. The focus request runs inside runCatching so that a requester not
    // yet attached to a node does not throw.
    val durum by model.tvKodu.collectAsState()
    // Shared by two buttons, but only one holds it at a time. In Hata the retry button has it; in
    // every other state the e-mail button does.
    val odak = remember { FocusRequester() }

    // Ekran görünür olunca kod al; ayrılınca iptal et.
    LaunchedEffect(Unit) { model.tvGirisiBaslat() }
    // Both effects are keyed on Unit, so start runs once per entry into composition and stop runs
    // once when the screen leaves.
    DisposableEffect(Unit) { onDispose { model.tvGirisiDurdur() } }
    // Durum değişince odağı yeniden iste.
    LaunchedEffect(durum) { runCatching { odak.requestFocus() } }

    // Fills the screen, applies the background and padding, then centres the two-part row.
    Box(
        modifier = Modifier.fillMaxSize().background(zemin).padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(56.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Sol: ne yapılacağı + kod
            Column(
                modifier = Modifier.widthIn(max = 520.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Marka()
                // Only the wording of step 3 depends on this. When tvMi is false it says
                // "Bilgisayar".
                val cihaz = if (model.tvMi) "TV" else "Bilgisayar"
                Text(
                    text = if (model.tvMi) "TV'ye giriş yap" else "Telefonla giriş yap",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(20.dp))
                // The address shown is sunucuAdresi with "/tv" appended. For example, a server of
                // example.org reads as example.org/tv.
                Adim("1", "Telefonunla QR kodu okut ya da ${model.sunucuAdresi}/tv adresine git.")
                Adim("2", "Loca hesabınla giriş yap (hesabın yoksa orada ücretsiz açabilirsin).")
                Adim("3", "Ekrandaki kodu onayla. $cihaz kendiliğinden açılacak.")

                Spacer(Modifier.height(28.dp))
                // Copying into d lets the when smart-cast the delegated state value, so Hazir's
                // kod and Hata's mesaj can be read directly.
                when (val d = durum) {
                    is TvKoduDurumu.Hazir -> {
                        Text("Kod", color = soluk, fontSize = 14.sp)
                        Text(
                            text = d.kod, color = vurgu, fontSize = 44.sp,
                            fontWeight = FontWeight.Black, letterSpacing = 6.sp,
                        )
                        Text("Onay bekleniyor…", color = soluk, fontSize = 13.sp)
                    }
                    is TvKoduDurumu.Hata -> {
                        Text(d.mesaj, color = hataRengi)
                        Spacer(Modifier.height(12.dp))
                        // Retrying calls the same start method as the initial effect. The new
                        // state then moves focus again.
                        OutlinedButton(
                            onClick = { model.tvGirisiBaslat() },
                            modifier = Modifier.focusRequester(odak).odakVurgusu(),
                        ) { Text("Yeniden Dene") }
                    }
                    // Aliniyor is matched without "is" because it is compared as a single object.
                    TvKoduDurumu.Aliniyor -> CircularProgressIndicator()
                }

                Spacer(Modifier.height(24.dp))
                // The requester is attached here only outside Hata. This keeps it from being bound
                // to both buttons when the retry button exists.
                OutlinedButton(
                    onClick = { model.epostaIleGiris() },
                    modifier = (if (durum !is TvKoduDurumu.Hata) Modifier.focusRequester(odak) else Modifier)
                        .odakVurgusu(),
                ) { Text("E-posta / telefon numarasıyla giriş yap") }
            }

            // Sağ: telefonla okutmak için QR kodu; kod hazır değilse gösterilmez.
            val hazir = durum as? TvKoduDurumu.Hazir
            // Only Hazir carries onayAdresi, so in the Aliniyor and Hata states the row holds just
            // the left column.
            if (hazir != null) QrKutusu(adres = hazir.onayAdresi)
        }
    }
}

/** [adres] için beyaz kutuda QR kodu. */
@Composable
private fun QrKutusu(adres: String) {
    // A 260 dp box with 16 dp padding on each side leaves 228 dp, which is exactly the image size
    // below.
    Box(
        modifier = Modifier.size(260.dp)
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The painter is remembered for the given adres, so recomposition with the same address
        // does not rebuild the QR code.
        val boya = rememberQrCodePainter(data = adres)
        Image(
            painter = boya,
            contentDescription = "Giriş için QR kod",
            modifier = Modifier.size(228.dp),
        )
    }
}

/**
 * Draws one numbered instruction. The number sits in a fixed 28 dp column so the texts of all
 * steps start at the same x.
 */
@Composable
private fun Adim(no: String, metin: String) {
    Row(modifier = Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
        Text(no, color = vurgu, fontWeight = FontWeight.Black, fontSize = 18.sp, modifier = Modifier.width(28.dp))
        Text(metin, fontSize = 17.sp)
    }
}
