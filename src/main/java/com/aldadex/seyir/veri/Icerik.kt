package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/**
 * Katalogdaki bir öğe: canlı kanal, film, dizi, dizi bölümü ya da arşiv yayını.
 * [eklenme] saniye cinsinden; [arsivGun] geriye dönük izlenebilen gün sayısı.
 */
@Serializable
data class Icerik(
    val id: String,
    val ad: String,
    val logo: String?,
    val kategoriId: String,
    val akisAdresi: String,
    val tur: IcerikTuru,
    val diziId: String? = null,
    val yedekAdres: String? = null,
    val epgYok: Boolean = false,
    val arsivGun: Int = 0,
    val eklenme: Long? = null,
)

/** Favori, gizleme ve kilit listelerinde içeriği tanıtan anahtar: "TUR:id". */
fun favoriAnahtari(icerik: Icerik): String = "${icerik.tur.name}:${icerik.id}"

@JvmName("favoriAnahtariUzanti")
fun Icerik.favoriAnahtari(): String = favoriAnahtari(this)
