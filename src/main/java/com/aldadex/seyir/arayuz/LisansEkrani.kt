/*
 * Shows a centered screen for an account with no usable license, from which the user can ask the
 * model to check the license again or sign out. The model's sign-in state flow drives the error
 * text and the busy state of the check button. The account summary picks the headline and supplies
 * the email shown in the message. Both buttons call model methods directly, and the screen keeps
 * no state of its own apart from a focus requester.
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
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.bulut.HesapOzeti

/**
 * Lisans yok ya da süresi dolmuş. Kullanıcı lisansı yeniden kontrol
 * ettirebilir ya da hesaptan çıkış yapabilir.
 */
@Composable
fun LisansEkrani(model: UygulamaModeli, ozet: HesapOzeti) {
    // Collecting here recomposes the screen each time girisDurumu emits, so the error text and the
    // button's busy state follow the model.
    val durum by model.girisDurumu.collectAsState()
    val odak = remember { FocusRequester() }
    // Runs once on first composition to put focus on the check button; any exception from
    // requestFocus is discarded so it cannot break the screen.
    LaunchedEffect(Unit) { runCatching { odak.requestFocus() } }

    Box(
        modifier = Modifier.fillMaxSize().background(zemin),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Marka()
            // A null bitis is read as never licensed, and any non-null end date is read as
            // expired.
            Text(
                if (ozet.lisans.bitis == null) "Henüz lisansın yok" else "Lisans süren doldu",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                ozet.email + " hesabında geçerli bir Loca lisansı bulunmuyor. " +
                    model.sunucuAdresi + " adresinden ya da bayinden lisans alabilirsin. " +
                    "Lisans tanımlanınca aşağıdaki düğmeye bas.",
                color = soluk,
            )
            // Shown only when the state carries an error message; a null hata adds nothing.
            durum.hata?.let { Text(it, color = hataRengi) }
            // Disabled while calisiyor is true, so repeated presses cannot start a second check
            // while one is running.
            Button(
                onClick = model::lisansiKontrolEt,
                enabled = !durum.calisiyor,
                modifier = Modifier.fillMaxWidth().height(52.dp).focusRequester(odak)
                    .odakVurgusu(),
            ) {
                // The spinner replaces the label during a check, and the fixed 52dp height keeps
                // the button from changing size.
                if (durum.calisiyor) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Tekrar kontrol et")
            }
            // Sign-out has no enabled condition, so it stays usable even while a check is running.
            TextButton(
                onClick = model::cikisYap,
                modifier = Modifier.fillMaxWidth().odakVurgusu(),
            ) { Text("Çıkış yap") }
        }
    }
}
