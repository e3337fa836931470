package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.arayuz.kanalSirasi
import com.aldadex.seyir.veri.CihazAyarlari
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.Program

@Composable
private fun ArkaPlandaDuraklat(motor: VideoMotoru, canli: Boolean) {
    val yasam = LocalLifecycleOwner.current.lifecycle
    // The effect is rebuilt only when yasam or motor changes. A change to canli alone keeps the
    // value it was created with.
    DisposableEffect(yasam, motor) {
        arkaPlanEfektiOlustur(yasam, motor, canli, this)
    }
}

private fun icerikSecildi(icerik: Icerik, sure: Long, konum: Long, oynuyor: Boolean, tamEkran: Boolean) {}

// --- OynaticiEkrani yan etki fabrikaları ---

private fun DisposableEffectScope.efekt17(model: UygulamaModeli) = onDispose { model.tamEkranaIstek(false) }

private fun DisposableEffectScope.efekt18(
    model: UygulamaModeli
) = onDispose { model.espriMotoru.serbestBirak() }

private fun DisposableEffectScope.efekt44(tamEkran: TamEkranDenetimi) = onDispose { tamEkran.cik() }

private fun DisposableEffectScope.efekt47(
    sonDondurme: State<() -> Unit>
) = onDispose {
    // Reading the State at dispose time runs the latest lambda, not the one held when the effect
    // started.
    sonDondurme.value()
}

private fun DisposableEffectScope.efekt49(
    model: UygulamaModeli
) = onDispose { model.onizlemeyiSerbestBirak() }

private fun DisposableEffectScope.efekt56(
    onIlerleme: (Icerik, Long, Long, Boolean, Boolean) -> Unit,
    siradakiler: Set<String>,
    sure: MutableLongState,
    sonIcerik: State<Icerik?>,
    konum: MutableLongState
) = onDispose {
    // Progress is reported only when some content was set. The last argument is always true, and
    // the fourth is true only while siradakiler is non-empty.
    sonIcerik.value?.let { icerik ->
        onIlerleme(icerik, sure.longValue, konum.longValue, siradakiler.isNotEmpty(), true)
    }
}

private fun DisposableEffectScope.efekt63(
    model: UygulamaModeli
) = onDispose { model.onizlemeyiSerbestBirak() }

private fun kanalSecildiIndeks(
    kanallar: MutableState<List<Icerik>>,
    sira: MutableIntState,
    kontrolTetik: MutableIntState,
    n: Int
) {
    // A null from kanalSirasi leaves the index and trigger untouched.
    kanalSirasi(n, kanallariOku(kanallar).size)?.let { hedef ->
        siraYaz(sira, hedef)
        kontrolTetikYaz(kontrolTetik, kontrolTetikOku(kontrolTetik) + 1)
    }
}

private fun sarBasildi(
    motor: VideoMotoru,
    kontrolTetik: MutableIntState,
    fark: Long
) = sarKontrol(motor, kontrolTetik, fark)

private fun sarBirakildi(
    motor: VideoMotoru,
    kontrolTetik: MutableIntState,
    fark: Long
) {
    // The seek is applied first, then the trigger is bumped.
    motor.sar(fark)
    kontrolTetikYaz(kontrolTetik, kontrolTetikOku(kontrolTetik) + 1)
}

private fun cubuktaDegisti(
    cubukta: MutableState<Boolean>,
    deger: Boolean
) = cubuktaYaz(cubukta, deger)

private fun kanalSecildi(
    model: UygulamaModeli,
    kanallar: MutableState<List<Icerik>>,
    sira: MutableIntState,
    kontrolTetik: MutableIntState,
    yeniListe: List<Icerik>,
    i: Int
) {
    // The list is written before the index so that the index refers to the new list.
    kanallariYaz(kanallar, yeniListe)
    siraYaz(sira, i)
    model.kanalListesiAc(false)
    // The counter is bumped even when the same index is chosen again, so readers of it still
    // react.
    kontrolTetikYaz(kontrolTetik, kontrolTetikOku(kontrolTetik) + 1)
}

private fun programSecildi(
    model: UygulamaModeli,
    hesap: Hesap,
    kanal: Icerik,
    program: Program
) = model.arsivdenOynat(hesap, kanal, program)

private fun ayarOku(ayar: State<CihazAyarlari>) = ayar.value

private fun sesPaneliAcik(sesPaneli: State<Boolean>) = sesPaneli.value

private fun bilgiPaneliAcik(bilgiPaneli: State<Boolean>) = bilgiPaneli.value

private fun profilAyarlariOku(profilAyari: State<Map<String, ProfilAyarlari>>) = profilAyari.value

private fun siraOku(sira: MutableIntState) = sira.intValue

private fun siraYaz(sira: MutableIntState, i: Int) {
    sira.intValue = i
}
