/*
 * Shows one screen at a time, picked from the model's current screen state, with each Ekran
 * variant mapped to its screen composable and given the model to call back into. A pending PIN
 * request replaces the whole content, except while the player is showing. A lifecycle observer
 * passes resume and stop events to the model. The player is told it plays episodes only when its
 * return screen is a series detail, and its progress reports are saved under that screen's
 * account.
 */
package com.aldadex.seyir

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.aldadex.seyir.arayuz.AnaEkran
import com.aldadex.seyir.arayuz.AyarlarEkrani
import com.aldadex.seyir.arayuz.DiziDetayEkrani
import com.aldadex.seyir.arayuz.GirisEkrani
import com.aldadex.seyir.arayuz.HesabimEkrani
import com.aldadex.seyir.arayuz.HesapFormuEkrani
import com.aldadex.seyir.arayuz.LisansEkrani
import com.aldadex.seyir.arayuz.ProfilEkrani
import com.aldadex.seyir.arayuz.TvBaglaEkrani
import com.aldadex.seyir.arayuz.TvGirisEkrani
import com.aldadex.seyir.arayuz.ana.PinPenceresi
import com.aldadex.seyir.arayuz.oynatici.OynaticiEkrani

// --- Ekran yönlendirme kabuğu (paket-içi ortak üst) -------------------------

// Ana ekranın kaydedilebilir durumu hesap başına ayrı anahtarla korunur.
@Composable
internal fun SeyirKoku(model: UygulamaModeli) {
    // Every new screen value recomposes this function; the PIN condition below also reads it.
    val ekran by model.ekran.collectAsState()
    // Created above the PIN early return so it is remembered on every pass; the main screen's
    // saved state survives while the PIN window briefly replaces it.
    val durumTutucu = rememberSaveableStateHolder()
    // Collected before the return as well, so the PIN window disappears as soon as the request
    // becomes null.
    val pinIstegi by model.pinIstegi.collectAsState()
    // Yaşam döngüsü olaylarını modele ilet.
    UygulamaYasami(model)
    // PIN isteği varsa diğer ekranların yerine göster; oynatıcı ekranındayken gösterme.
    pinIstegi?.takeIf { ekran !is Ekran.Oynatici }?.let { istek ->
        key(istek) {
            // Wrapped in key(istek), so a different request gets fresh window state, while an
            // equal one keeps it.
            PinPenceresi(
                olustur = istek.olustur,
                aciklama = istek.mesaj,
                unuttum = istek.unuttum,
                onSifirlandi = model::pinSifirlandi,
                onGir = model::pinGir,
                beklemeMs = model::pinBeklemeMs,
                onIptal = model::pinIptal,
            )
        }
        // Skipping the when block removes the current screen from composition while the PIN window
        // is up.
        return
    }
    // A local copy is needed because a delegated property cannot be smart-cast to a variant.
    when (val e = ekran) {
        is Ekran.Giris -> GirisEkrani(model, e.tvden)
        is Ekran.TvBagla -> TvBaglaEkrani(model, e.kod)
        Ekran.TvGiris -> TvGirisEkrani(model)
        is Ekran.LisansYok -> LisansEkrani(model, e.ozet)
        Ekran.Ayarlar -> AyarlarEkrani(model)
        Ekran.Profiller -> ProfilEkrani(model)
        Ekran.Hesabim -> HesabimEkrani(model)
        is Ekran.HesapFormu -> HesapFormuEkrani(model, e.hesap)
        is Ekran.Ana -> durumTutucu.SaveableStateProvider("ana-${e.hesap.id}") {
            AnaEkran(
                model = model,
                hesap = e.hesap,
                sekme = e.sekme,
                kategoriId = e.kategoriId,
                duzenlenen = e.duzenlenen,
                icerigiDuzenlenen = e.icerigiDuzenlenen,
            )
        }
        is Ekran.DiziDetay -> DiziDetayEkrani(model, e.hesap, e.dizi)
        // Keyed on the screen, so an archive programme opened from the live player starts afresh.
        is Ekran.Oynatici -> key(e) { OynaticiEkrani(
            model = model,
            hesap = e.hesap,
            liste = e.liste,
            baslangic = e.sira,
            bolumMu = e.donus is Ekran.DiziDetay,
            baslangicKonumMs = e.baslangicKonumMs,
            onIlerleme = { item, konumMs, sureMs, bitti, sonrakiVar ->
                model.ilerlemeKaydet(e.hesap, item, konumMs, sureMs, bitti, sonrakiVar)
            },
        ) }
    }
}

// Öne gelme ve arka plana geçme olaylarını modele iletir.
@Composable
private fun UygulamaYasami(model: UygulamaModeli) {
    val yasam = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so a new owner gets the observer moved onto it.
    DisposableEffect(yasam) {
        val gozlemci = LifecycleEventObserver { _, olay ->
            when (olay) {
                // Only resume and stop are passed on; a pause alone does not count as going to the
                // background.
                Lifecycle.Event.ON_RESUME -> model.oneGeldi()
                Lifecycle.Event.ON_STOP -> model.arkaPlanaGecti()
                else -> Unit
            }
        }
        // Adding the observer replays events up to the current state, so an already resumed app
        // calls oneGeldi at once.
        yasam.addObserver(gozlemci)
        // Removal on dispose stops the lifecycle from keeping the observer and model alive.
        onDispose { yasam.removeObserver(gozlemci) }
    }
}
