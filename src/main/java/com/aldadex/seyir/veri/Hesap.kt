package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/** Bir IPTV hesabı (profil): Xtream sunucusu ya da M3U listesi. */
@Serializable
data class Hesap(
    val id: String,
    val ad: String,
    val tur: HesapTuru,
    val sunucu: String,
    val kullanici: String,
    val sifre: String,
    val m3uAdresi: String,
    val canliBicim: CanliBicim,
)
