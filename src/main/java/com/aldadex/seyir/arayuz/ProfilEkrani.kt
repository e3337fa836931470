/*
 * Renders the profile-picker start screen from the account list, per-account settings and session
 * state exposed by the model. Each account gets a colour-lettered card, followed by a fixed
 * add-account card, and every tap is handed back to a model method. A single focus requester is
 * moved to the first card, or to the add card when the list is empty, and focus is requested again
 * whenever the account count changes. Session actions appear only while a session exists, and
 * signing out takes two presses.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.arayuz.oynatici.rememberSesCikisKanalSayisi
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapTuru

/** Profil kartlarının renk paleti. */
internal val ProfilRenkleri = listOf(
    Color(0xFFF5A524), Color(0xFF4FC3F7), Color(0xFF81C784), Color(0xFFE57373),
    Color(0xFFBA68C8), Color(0xFFFFD54F), Color(0xFF4DB6AC), Color(0xFFFF8A65),
)

/** Açılış ekranı: "Kim izliyor?" profil seçim kartları. */
@Composable
fun ProfilEkrani(model: UygulamaModeli) {
    // Each collected flow triggers recomposition when it emits, so the cards, the lock icons and
    // the session block follow the model without any manual refresh.
    val hesaplar by model.hesaplar.collectAsState()
    val ayarlar by model.ayarlar.collectAsState()
    val oturum by model.oturum.collectAsState()
    // Remembered local flag for the two-press sign-out: the first press only sets it, and the
    // second calls the model.
    var cikisOnayi by remember { mutableStateOf(false) }
    // The settings button is shown only when this call returns a non-null value.
    val ayarVar = rememberSesCikisKanalSayisi() != null
    // Only one node carries this requester at a time: the card at index 0 when accounts exist,
    // otherwise the add card.
    val ilkKart = remember { FocusRequester() }
    // Profil kartları yüklendiğinde odak ilk karta (veya ekleme kartına) gelsin.
    LaunchedEffect(hesaplar.size) {
        // requestFocus can throw if no node holds the requester yet, for example before the lazy
        // row has placed its items, so the failure is swallowed instead of crashing the effect.
        // Keying on the size reruns this when an account is added or removed, but not when one is
        // edited.
        runCatching { ilkKart.requestFocus() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(zemin)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = if (hesaplar.isEmpty()) "Hoş geldiniz" else "Kim izliyor?",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
        )
        if (hesaplar.isEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Başlamak için IPTV hesabınızı ekleyin.",
                color = soluk,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(40.dp))

        LazyRow(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            items(hesaplar, key = { it.id }) { hesap ->
                val sira = hesaplar.indexOf(hesap)
                ProfilKarti(
                    hesap = hesap,
                    renk = ProfilRenkleri[sira % ProfilRenkleri.size],
                    modifier = if (sira == 0) Modifier.focusRequester(ilkKart) else Modifier,
                    kilitli = !ayarlar[hesap.id]?.profilPin.isNullOrEmpty(),
                    onSec = { model.profilSec(hesap) },
                    onDuzenle = { model.hesapFormuAc(hesap) },
                )
            }
            // The add card is always the last item, whatever the account count.
            item {
                HesapEkleKarti(
                    modifier = if (hesaplar.isEmpty()) Modifier.focusRequester(ilkKart) else Modifier,
                    onClick = { model.hesapFormuAc(null) },
                )
            }
        }

        Spacer(Modifier.height(48.dp))
        // Everything below is skipped when there is no session.
        oturum?.let { su ->
            // TV olmayan cihazlarda TV'ye oturum bağlama girişi.
            if (!model.tvMi) {
                OutlinedButton(onClick = { model.tvBaglaAc() }, modifier = Modifier.odakVurgusu(CircleShape)) {
                    Text("TV'yi telefonumdan giriş yap")
                }
                Spacer(Modifier.height(20.dp))
            }
            TextButton(onClick = { model.hesabimAc() }, modifier = Modifier.odakVurgusu(CircleShape)) {
                Text("Hesabım", textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(4.dp))
            if (ayarVar) {
                TextButton(onClick = { model.ayarlariAc() }, modifier = Modifier.odakVurgusu(CircleShape)) {
                    Text("Ayarlar", textAlign = TextAlign.Center)
                }
                Spacer(Modifier.height(12.dp))
            }
            // An empty email is replaced by a fixed label.
            Text(
                text = su.email.ifEmpty { "Loca hesabı" },
                color = soluk,
                fontSize = 13.sp,
            )
            // The label and colour switch to the warning form after the first press. The flag
            // resets only if this composable leaves the composition.
            TextButton(
                onClick = { if (cikisOnayi) model.cikisYap() else cikisOnayi = true },
                modifier = Modifier.odakVurgusu(CircleShape),
            ) {
                Text(
                    if (cikisOnayi) "Emin misiniz? Çıkmak için tekrar basın" else "Bu cihazdan çıkış yap",
                    color = if (cikisOnayi) hataRengi else soluk,
                    fontSize = 13.sp,
                )
            }
        }
    }
}

/** Bir profil kartı: renkli kare + ad. Tıkla → aç; alttaki düğme → düzenle. */
@Composable
internal fun ProfilKarti(hesap: Hesap, renk: Color, modifier: Modifier, kilitli: Boolean, onSec: () -> Unit, onDuzenle: () -> Unit) {
    // The fixed 132 dp column keeps the name and buttons aligned under the 120 dp square.
    Column(modifier = Modifier.width(132.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = modifier
                .size(120.dp)
                .odakVurgusu(RoundedCornerShape(20.dp), 1.08f)
                .background(renk, RoundedCornerShape(20.dp))
                .clickable(onClick = onSec),
            contentAlignment = Alignment.Center,
        ) {
            // The initial comes from the trimmed name, so "  ali " becomes "A". A blank name shows
            // "?".
            val baslik = hesap.ad.trim().take(1).uppercase().ifEmpty { "?" }
            Text(baslik, color = Color(0xFF14151A), fontSize = 52.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (kilitli) {
                Icon(Icons.Filled.Lock, contentDescription = "Kilitli profil", modifier = Modifier.size(14.dp), tint = soluk)
                Spacer(Modifier.width(4.dp))
            }
            Text(
                hesap.ad,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Any type other than XTREAM is labelled "M3U".
        Text(if (hesap.tur == HesapTuru.XTREAM) "Xtream" else "M3U", color = soluk, fontSize = 12.sp)
        TextButton(onClick = onDuzenle, modifier = Modifier.odakVurgusu(CircleShape)) {
            Text("Düzenle", textAlign = TextAlign.Center)
        }
    }
}

/** "Hesap ekle" kartı. */
@Composable
private fun HesapEkleKarti(modifier: Modifier, onClick: () -> Unit) {
    // Uses the same 132 dp width and 120 dp square as the profile card, so the add card lines up
    // with the others in the row.
    Column(modifier = Modifier.width(132.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = modifier
                .size(120.dp)
                .odakVurgusu(RoundedCornerShape(20.dp), 1.08f)
                .background(yuzeyAcik, RoundedCornerShape(20.dp))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Add, contentDescription = "Hesap ekle", modifier = Modifier.size(48.dp), tint = soluk)
        }
        Spacer(Modifier.height(10.dp))
        Text("Hesap ekle", color = soluk)
    }
}
