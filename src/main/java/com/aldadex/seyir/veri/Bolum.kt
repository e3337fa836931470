package com.aldadex.seyir.veri

/**
 * Bir sezonun tek bölümü.
 */
data class Bolum(
    val id: String,
    val no: Int,
    val ad: String,
    val akisAdresi: String,
    val sure: String?,
)
