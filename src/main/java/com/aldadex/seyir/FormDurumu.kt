package com.aldadex.seyir

/** Bir formun doğrulama ve hata durumu. */
data class FormDurumu(
    val dogrulaniyor: Boolean = false,
    val hata: String? = null,
)
