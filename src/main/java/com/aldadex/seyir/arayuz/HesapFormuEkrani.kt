/*
 * Builds the Compose screen that creates a new account or edits an existing one, as either an
 * Xtream type (server, user, password, live stream format) or an M3U type (list address). Each
 * field lives in saveable local state seeded from `duzenlenen`, while `model.formDurumu` supplies
 * the error text and the `dogrulaniyor` flag that disables the save and delete buttons. Saving
 * builds a `Hesap` and passes it to `model.hesapKaydet`, and cancelling calls `model.geri`. Only
 * when editing, the screen also shows the profile lock controls, which read `model.ayarlar`, and a
 * two-press delete.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.veri.CanliBicim
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapTuru
import kotlin.uuid.Uuid

/** Hesap formu: hesap ekler veya düzenler; hesap türü Xtream veya M3U seçilir. */
@Composable
fun HesapFormuEkrani(model: UygulamaModeli, duzenlenen: Hesap?) {
    val durum by model.formDurumu.collectAsState()

    // These states are seeded from `duzenlenen` only when first remembered; `rememberSaveable`
    // then keeps the typed values across configuration changes instead of re-reading the account
    // on every recomposition.
    var tur by rememberSaveable { mutableStateOf(duzenlenen?.tur ?: HesapTuru.XTREAM) }
    var ad by rememberSaveable { mutableStateOf(duzenlenen?.ad ?: "") }
    var sunucu by rememberSaveable { mutableStateOf(duzenlenen?.sunucu ?: "") }
    var kullanici by rememberSaveable { mutableStateOf(duzenlenen?.kullanici ?: "") }
    var sifre by rememberSaveable { mutableStateOf(duzenlenen?.sifre ?: "") }
    var m3u by rememberSaveable { mutableStateOf(duzenlenen?.m3uAdresi ?: "") }
    // A new account starts with the TS live format; an edited one keeps its stored format.
    var bicim by rememberSaveable { mutableStateOf(duzenlenen?.canliBicim ?: CanliBicim.TS) }
    // Silme ikinci basışta onaylanır.
    var silmeOnayi by rememberSaveable { mutableStateOf(false) }

    // This is recomputed on every recomposition and checks only the fields of the selected type,
    // using `isBlank`, so whitespace-only input counts as missing. For example, M3U with name
    // "Salon" and a list address is complete even though server, user and password are empty.
    val eksik = when (tur) {
        HesapTuru.XTREAM -> ad.isBlank() || sunucu.isBlank() || kullanici.isBlank() || sifre.isBlank()
        HesapTuru.M3U -> ad.isBlank() || m3u.isBlank()
    }

    Box(Modifier.fillMaxSize().background(zemin), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                if (duzenlenen == null) "Hesap ekle" else "Hesabı düzenle",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )

            // Hesap türü
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Switching the type does not clear the other type's fields, so their values
                // survive a switch back and are still passed into the saved `Hesap`.
                FilterChip(
                    selected = tur == HesapTuru.XTREAM,
                    onClick = { tur = HesapTuru.XTREAM },
                    label = { Text("Xtream Codes") },
                    modifier = Modifier.odakVurgusu(RoundedCornerShape(8.dp)),
                )
                FilterChip(
                    selected = tur == HesapTuru.M3U,
                    onClick = { tur = HesapTuru.M3U },
                    label = { Text("M3U liste / linki") },
                    modifier = Modifier.odakVurgusu(RoundedCornerShape(8.dp)),
                )
            }

            Alan("Profil adı (ör. Ahmet, Salon)", ad) { ad = it }

            // Only the inputs of the selected type are shown; the live format chips belong to
            // Xtream alone.
            if (tur == HesapTuru.XTREAM) {
                Alan("Sunucu adresi (ör. http://ornek.com:8080)", sunucu, KeyboardType.Uri) { sunucu = it }
                Alan("Kullanıcı adı", kullanici) { kullanici = it }
                Alan("Şifre", sifre, KeyboardType.Password, gizli = true) { sifre = it }

                Text("Canlı yayın biçimi (kanallar takılıyorsa diğerini deneyin)", color = soluk)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // One chip per `CanliBicim` entry. TS gets the default label and every other
                    // entry gets the HLS label.
                    CanliBicim.entries.forEach { b ->
                        FilterChip(
                            selected = bicim == b,
                            onClick = { bicim = b },
                            label = { Text(if (b == CanliBicim.TS) "TS (varsayılan)" else "HLS (m3u8)") },
                            modifier = Modifier.odakVurgusu(RoundedCornerShape(8.dp)),
                        )
                    }
                }
            } else {
                Alan("M3U adresi", m3u, KeyboardType.Uri) { m3u = it }
            }

            // Shown only while the form state carries a non-null error message.
            durum.hata?.let { Text(it, color = hataRengi) }

            // Enabled only when no required field is missing and no check is running, which keeps
            // a second save from starting while one is in progress.
            Button(
                onClick = {
                    val id = duzenlenen?.id ?: Uuid.random().toString()
                    model.hesapKaydet(
                        Hesap(id, ad.trim(), tur, sunucu.trim(), kullanici.trim(), sifre, m3u.trim(), bicim),
                    )
                },
                enabled = !eksik && !durum.dogrulaniyor,
                modifier = Modifier.fillMaxWidth().height(52.dp).odakVurgusu(),
            ) {
                // While the model is busy, the label reads as a deletion if the delete
                // confirmation has been armed on an edited account, and as an account check
                // otherwise.
                if (durum.dogrulaniyor) {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.padding(6.dp))
                    Text(if (duzenlenen != null && silmeOnayi) "Siliniyor…" else "Hesap kontrol ediliyor…")
                } else {
                    Text("Kontrol et ve kaydet")
                }
            }

            // Leaves through `model.geri` without saving anything typed here.
            OutlinedButton(onClick = { model.geri() }, modifier = Modifier.fillMaxWidth().odakVurgusu()) { Text("Vazgeç") }

            // Düzenlerken profil PIN'i + silme seçenekleri (sadece düzenlerken).
            if (duzenlenen != null) {
                ProfilKilidi(model, duzenlenen)
                // The first press only arms the confirmation and changes the label. Only a second
                // press calls `model.hesapSil` with the edited account's id. The button is
                // disabled while the model is busy.
                TextButton(
                    onClick = {
                        if (silmeOnayi) model.hesapSil(duzenlenen.id)
                        else silmeOnayi = true
                    },
                    enabled = !durum.dogrulaniyor,
                    modifier = Modifier.fillMaxWidth().odakVurgusu(),
                ) {
                    Text(
                        if (silmeOnayi) "Emin misiniz? Tüm cihazlardan silinecek, tekrar basın"
                        else "Bu hesabı sil",
                        color = hataRengi,
                    )
                }
            }
        }
    }
}

/**
 * A single-line text field whose value is owned by the caller: every edit goes to `onDegis`, and
 * the field shows whatever `deger` the caller passes back. With `gizli`, the text is masked and an
 * eye icon toggles the masking.
 */
@Composable
private fun Alan(
    etiket: String,
    deger: String,
    klavye: KeyboardType = KeyboardType.Text,
    gizli: Boolean = false,
    onDegis: (String) -> Unit,
) {
    // Each field remembers its own show/hide choice, so revealing the password affects only that
    // field.
    var goster by rememberSaveable { mutableStateOf(false) }
    OutlinedTextField(
        value = deger, onValueChange = onDegis, label = { Text(etiket) },
        singleLine = true, modifier = Modifier.fillMaxWidth(),
        visualTransformation = if (gizli && !goster) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = klavye),
        trailingIcon = if (gizli) {
            {
                // The icon and its description show the action the next press will perform: hide
                // when the password is visible, show when it is masked.
                IconButton(onClick = { goster = !goster }, modifier = Modifier.odakVurgusu(CircleShape)) {
                    Icon(
                        if (goster) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (goster) "Şifreyi gizle" else "Şifreyi göster",
                    )
                }
            }
        } else null,
    )
}

/**
 * Profil kilidi: bu profile girerken PIN sor / sorma.
 */
@Composable
private fun ProfilKilidi(model: UygulamaModeli, hesap: Hesap) {
    // The settings map is collected as state, so the lock text and buttons update as soon as a PIN
    // is created or removed.
    val ayarlar by model.ayarlar.collectAsState()
    // An account counts as locked only when its settings entry exists and holds a non-null
    // `profilPin`. A missing entry counts as unlocked.
    val kilitli = ayarlar[hesap.id]?.profilPin != null

    Text("Profil kilidi", fontWeight = FontWeight.SemiBold)
    Text(
        if (kilitli) "Açık: bu profile girerken ve düzenlerken PIN soruluyor (tüm cihazlarda)."
        else "Kapalı. Açarsan bu profile girerken 4 haneli PIN sorulur; diğer profiller etkilenmez.",
        color = soluk,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The same call serves both locking a profile and changing an existing PIN; only the label
        // differs.
        OutlinedButton(onClick = { model.profilPinOlustur(hesap) }, modifier = Modifier.odakVurgusu()) {
            Text(if (kilitli) "PIN'i değiştir" else "Profili kilitle")
        }
        // The remove button appears only while a PIN is set.
        if (kilitli) {
            OutlinedButton(onClick = { model.profilPinKaldir(hesap) }, modifier = Modifier.odakVurgusu()) {
                Text("Kilidi kaldır")
            }
        }
    }
}
