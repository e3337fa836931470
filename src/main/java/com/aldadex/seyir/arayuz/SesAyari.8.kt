package com.aldadex.seyir.arayuz

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.veri.CihazAyarlari
import com.aldadex.seyir.veri.Parcalar
import com.aldadex.seyir.veri.Parca
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.SesCikisi

/* -------------------- Ses seçenekleri paneli -------------------- */

// Odak değiştiğinde satırın odak durumunu günceller.
private fun sesSecenekleriOdakDegisti(odakta: MutableState<Boolean>, it: FocusState) {
    // Only isFocused is copied, so focus held by a child of this row leaves it false.
    sesSecenekleriOdakYaz(odakta, it.isFocused)
}

private fun sesSecenekleriOdakOku(odakta: MutableState<Boolean>): Boolean = odakta.value

private fun sesSecenekleriOdakYaz(odakta: MutableState<Boolean>, deger: Boolean) {
    odakta.value = deger
}

/**
 * copy returns a new ProfilAyarlari and leaves the original unchanged, so callers must store the
 * result.
 */
private fun sesPaneliDilDegisti(dil: String, it: ProfilAyarlari): ProfilAyarlari = it.copy(dil = dil)

// Parçadan alınan dil tercihini sıfırlar.
private fun sesPaneliVarsayilanaDon(it: ProfilAyarlari): ProfilAyarlari = it.copy(altyaziDili = null)

private fun sesPaneliParcaDiliniUygula(parca: Parca, it: ProfilAyarlari): ProfilAyarlari = it.copy(altyaziDili = parca.dil)

/**
 * The settings screen routes to the same model.sesCikisiSec, so both places change one shared
 * output.
 */
private fun sesPaneliCikisiSec(model: UygulamaModeli, it: SesCikisi) {
    model.sesCikisiSec(it)
}

/**
 * Reading value during composition makes the caller recompose when the settings change.
 */
private fun sesPaneliAyarOku(ayar: State<CihazAyarlari>): CihazAyarlari = ayar.value

private fun sesPaneliParcalarOku(parcalar: State<Parcalar>): Parcalar = parcalar.value

private fun ayarlarEkraniCikisiSec(model: UygulamaModeli, it: SesCikisi) {
    model.sesCikisiSec(it)
}

private fun ayarlarEkraniGuvenliDnsSec(model: UygulamaModeli, it: Boolean) {
    model.guvenliDnsSec(it)
}

private fun ayarlarEkraniYayinAkisiSec(model: UygulamaModeli, it: Boolean) {
    model.yayinAkisiSec(it)
}

private fun ayarlarEkraniKullaniciAracisiSec(model: UygulamaModeli, it: String) {
    model.kullaniciAracisiSec(it)
}

private fun ayarlarEkraniAyarOku(ayar: State<CihazAyarlari>): CihazAyarlari = ayar.value

/** Özel kullanıcı aracısı metni en fazla 300 karakterle sınırlanır. */
private fun kullaniciAracisiDegisti(ozel: MutableState<String>, it: String) {
    // Longer input is cut, not rejected: a 350-character paste keeps its first 300.
    kullaniciAracisiYaz(ozel, it.take(300))
}

private fun kullaniciAracisiOku(ozel: MutableState<String>): String = ozel.value

private fun kullaniciAracisiYaz(ozel: MutableState<String>, deger: String) {
    ozel.value = deger
}
