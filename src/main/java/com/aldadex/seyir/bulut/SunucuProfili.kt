/*
 * Holds a profile as the server stores it, with snake_case names for the M3U address and the live
 * format. It converts to the app's Hesap by passing each field in the same order.
 */
package com.aldadex.seyir.bulut

import com.aldadex.seyir.veri.CanliBicim
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapTuru
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Sunucudaki profil kaydı; alanlar `PUT profiller/{id}` gövdesiyle aynıdır. */
@Serializable
data class SunucuProfili(
    val id: String,
    val ad: String,
    val tur: HesapTuru,
    val sunucu: String,
    val kullanici: String,
    val sifre: String,
    @SerialName("m3u_adresi") val m3uAdresi: String,
    @SerialName("canli_bicim") val canliBicim: CanliBicim,
) {
    fun hesap(): Hesap = Hesap(id, ad, tur, sunucu, kullanici, sifre, m3uAdresi, canliBicim)
}
