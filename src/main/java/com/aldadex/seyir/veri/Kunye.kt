package com.aldadex.seyir.veri

/**
 * İçerik künyesi. Tüm alanlar isteğe bağlıdır; bilgi yoksa boş kalır.
 */
data class Kunye(
    val ozet: String? = null,
    val turler: String? = null,
    val yonetmen: String? = null,
    val oyuncular: String? = null,
    val yil: String? = null,
    val sure: String? = null,
    val puan: String? = null,
    val arkaPlan: String? = null,
    val fragman: String? = null,
)
