package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.arayuz.oynatici.rememberSesCikisKanalSayisi
import com.aldadex.seyir.veri.SesCikisi

/**
 * Hands back the same object when the output is already selected, so the caller gets an unmodified
 * instance rather than an equal copy. The three helpers below follow the same rule.
 */
private fun sesCikisiSecildi(model: UygulamaModeli, cikis: SesCikisi) {
    model.cihazAyarlariniKaydet { eski ->
        if (eski.sesCikisi == cikis) eski else eski.copy(sesCikisi = cikis)
    }
}

private fun yayinAkisiDegisti(model: UygulamaModeli, acik: Boolean) {
    model.cihazAyarlariniKaydet { eski ->
        if (eski.yayinAkisi == acik) eski else eski.copy(yayinAkisi = acik)
    }
}

private fun guvenliDnsDegisti(model: UygulamaModeli, acik: Boolean) {
    model.cihazAyarlariniKaydet { eski ->
        if (eski.guvenliDns == acik) eski else eski.copy(guvenliDns = acik)
    }
}

private fun kullaniciAracisiDegisti(model: UygulamaModeli, secim: String) {
    model.cihazAyarlariniKaydet { eski ->
        if (eski.kullaniciAracisi == secim) eski else eski.copy(kullaniciAracisi = secim)
    }
}

/**
 * Cihaz ayarları ekranı: ses çıkışı, güvenli DNS, yayın akışı, kullanıcı
 * aracısı ve açık kaynak bileşen bilgisi.
 */
@Composable
fun AyarlarEkrani(model: UygulamaModeli) {
    // Each new settings value recomposes the screen, so the options always show the latest stored
    // state.
    val ayar by model.cihazAyarlari.collectAsState()
    val kanalSayisi = rememberSesCikisKanalSayisi()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(zemin),
        contentAlignment = Alignment.TopCenter,
    ) {
        // fillMaxWidth applies within the 560.dp cap, so wide screens get a 560.dp column centered
        // by the Box. Padding comes after verticalScroll, so it scrolls along with the content.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                "Ayarlar",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            Text("Bu ayarlar yalnızca bu cihaz için geçerli.", color = soluk)

            // Ses çıkışı bölümü yalnızca kanal sayısı bilindiğinde gösterilir.
            if (kanalSayisi != null) {
                Text("Ses çıkışı", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                SesSecenekleri(
                    secili = ayar.sesCikisi,
                    kanalSayisi = kanalSayisi,
                    onSec = remember(model) { { cikis -> sesCikisiSecildi(model, cikis) } },
                )
                Text(
                    "Bağlı hoparlör düzeni: $kanalSayisi kanal" +
                        (if (kanalSayisi <= 2) " (stereo)" else "") +
                        ". İzlerken de değiştirebilirsin: oynatıcıdaki ⚙ Ayarlar simgesi; kumandada film/dizide " +
                        "AŞAĞI ile alt çubuğa inip ⚙, canlı yayında SAĞ ya da SOL.",
                    color = soluk,
                    fontSize = 13.sp,
                )
            }

            GuvenliDnsAyari(
                aciik = ayar.guvenliDns,
                onDegis = remember(model) { { acik -> guvenliDnsDegisti(model, acik) } },
            )

            val yayinAkisi = ayar.yayinAkisi
            val yayinAkisiKapali by model.yayinAkisiKapali.collectAsState()
            YayinAkisiAyari(
                aciik = yayinAkisi,
                ilkeKapali = yayinAkisiKapali.isNotEmpty(),
                onDegis = remember(model) { { acik -> yayinAkisiDegisti(model, acik) } },
            )

            KullaniciAracisiAyari(
                secili = ayar.kullaniciAracisi,
                onSec = remember(model) { { secim -> kullaniciAracisiDegisti(model, secim) } },
            )

            Text(
                "Açık kaynak bileşenler",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "FFmpeg (Android ses çözücü) ve VLC/libVLC (Windows oynatıcı): GNU LGPL 2.1+. " +
                    "Media3/ExoPlayer: Apache 2.0. Kaynak kodu, derleme betiği ve lisans metinleri: " +
                    "belgeler.example/acik-kaynak",
                color = soluk,
                fontSize = 13.sp,
            )

            // The focus highlight keeps the button visible when it is reached with a remote.
            TextButton(onClick = model::geri, modifier = Modifier.odakVurgusu()) { Text("Geri") }
        }
    }
}
