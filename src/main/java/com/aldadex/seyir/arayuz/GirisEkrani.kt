/*
 * Shows the Loca account login and sign-up form, switching between the two modes with one saved
 * flag. Typed values live in saveable local state, and the progress and error state comes from
 * `model.girisDurumu`. One submit lambda checks the form and calls either `model.kayitOl` or
 * `model.girisYap`. Both the main button and the keyboard's Done action on the password field use
 * that same lambda.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.UygulamaModeli

/** Minimum şifre uzunluğu. */
private const val ASGARI_SIFRE = 8

/**
 * Hesap girişi / kaydı ekranı.
 */
@Composable
fun GirisEkrani(model: UygulamaModeli, tvden: Boolean) {
    val durum by model.girisDurumu.collectAsState()
    var kayitMi by rememberSaveable { mutableStateOf(false) }
    // Fields are saved across recreation and kept when switching modes, so an address typed at
    // login carries over into sign-up.
    var ad by rememberSaveable { mutableStateOf("") }
    var kullaniciAdi by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var sifre by rememberSaveable { mutableStateOf("") }

    // Login needs only a non-blank identifier and password. Sign-up also needs a name and
    // username, plus a password of at least `ASGARI_SIFRE` characters: for example, `abc1234` (7
    // characters) makes this true there but not at login.
    val eksik = email.isBlank() || sifre.isBlank() ||
        (kayitMi && (ad.isBlank() || kullaniciAdi.isBlank() || sifre.length < ASGARI_SIFRE))
    // The check is repeated here because the keyboard Done action calls this directly, skipping
    // the button's `enabled` flag. It also blocks a second request while one is running.
    val gonder = {
        if (!eksik && !durum.calisiyor) {
            if (kayitMi) model.kayitOl(ad, kullaniciAdi, email, sifre) else model.girisYap(email, sifre)
        }
    }

    Box(
        Modifier.fillMaxSize().background(zemin),
        Alignment.Center,
    ) {
        // The width is capped at 440dp before filling, so wide screens get a centred column.
        // Scrolling keeps lower fields reachable when the keyboard covers part of the screen, and
        // padding placed after the scroll sits inside the scrolled content.
        Column(
            Modifier.widthIn(max = 440.dp).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Marka()

            Text(
                if (kayitMi) "Loca hesabı oluştur" else "Loca hesabınla giriş yap",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                if (kayitMi) "IPTV bilgilerini bir kez gir, tüm cihazlarında hazır olsun."
                else "IPTV profillerin, listelerin ve kaldığın yerler bu hesapta saklanır.",
                color = soluk,
            )

            if (kayitMi) {
                Alan("Adın", ad, KeyboardType.Text, onDegis = { ad = it })
                Alan(
                    "Kullanıcı adı (harf, rakam, . _ -)",
                    kullaniciAdi,
                    KeyboardType.Ascii,
                    onDegis = { kullaniciAdi = it.trim() },
                )
                Alan("E-posta", email, KeyboardType.Email, onDegis = { email = it })
            } else {
                // In login mode the same `email` state holds either an e-mail address or a
                // username, and is passed to `girisYap` unchanged.
                Alan("E-posta veya kullanıcı adı", email, KeyboardType.Email, onDegis = { email = it })
            }
            // Only this field is marked `son`, so it alone shows Done and submits. The other
            // fields show Next, which moves focus with the default handling.
            Alan(
                if (kayitMi) "Şifre (en az 8 karakter)" else "Şifre",
                sifre, KeyboardType.Password, gizli = true, son = true, onBitti = gonder, onDegis = { sifre = it },
            )

            // A local copy lets the null check smart-cast the error text to non-null.
            val hata = durum.hata
            if (hata != null) Text(hata, color = hataRengi)

            Button(
                onClick = gonder,
                enabled = !eksik && !durum.calisiyor,
                modifier = Modifier.fillMaxWidth().height(52.dp).odakVurgusu(),
            ) {
                // While the request runs, a spinner replaces the label and the button stays
                // disabled.
                if (durum.calisiyor) {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text(if (kayitMi) "Hesap oluştur ve başla" else "Giriş yap")
                }
            }

            // The mode toggle leaves all typed values in place, so switching back loses nothing.
            TextButton(onClick = { kayitMi = !kayitMi }, Modifier.fillMaxWidth().odakVurgusu()) {
                Text(if (kayitMi) "Zaten hesabım var — giriş yap" else "Hesabın yok mu? Ücretsiz dene")
            }
            // The cancel button appears only when `tvden` is true and hands navigation back to
            // `model.geri`.
            if (tvden) {
                TextButton(onClick = model::geri, Modifier.fillMaxWidth().odakVurgusu()) { Text("Vazgeç") }
            }

            Text(
                "Loca yalnızca bir oynatıcıdır; içerik satmaz. Kendi IPTV aboneliğinizi kullanırsınız.",
                Modifier.fillMaxWidth(), color = soluk, fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
    }
}

/** Başlığın üzerindeki "LOCA" markası. */
@Composable
fun Marka() {
    Text("LOCA", color = vurgu, fontSize = 28.sp, fontWeight = FontWeight.Black, letterSpacing = 6.sp)
    // Both elements are emitted into the caller's `Column`, so this gap adds to that column's 14dp
    // spacing.
    Spacer(Modifier.height(8.dp))
}

/** Etiketli metin kutusu; [gizli] açıksa görünürlük düğmesi eklenir. */
@Composable
private fun Alan(
    etiket: String,
    deger: String,
    klavye: KeyboardType,
    gizli: Boolean = false,
    son: Boolean = false,
    onBitti: () -> Unit = {},
    onDegis: (String) -> Unit,
) {
    // Each field has its own saved visibility flag, which matters only when `gizli` is set.
    var goster by rememberSaveable { mutableStateOf(false) }
    OutlinedTextField(
        value = deger,
        onValueChange = onDegis,
        label = { Text(etiket) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        visualTransformation = if (gizli && !goster) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = if (gizli) {
            {
                IconButton(onClick = { goster = !goster }, Modifier.odakVurgusu(CircleShape)) {
                    Icon(
                        imageVector = if (goster) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (goster) "Şifreyi gizle" else "Şifreyi göster",
                    )
                }
            }
        } else {
            // Plain fields pass null, so no trailing icon slot is reserved.
            null
        },
        keyboardOptions = KeyboardOptions(keyboardType = klavye, imeAction = if (son) ImeAction.Done else ImeAction.Next),
        keyboardActions = KeyboardActions(onDone = { onBitti() }),
    )
}
