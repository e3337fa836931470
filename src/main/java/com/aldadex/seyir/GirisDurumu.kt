package com.aldadex.seyir

/** Giriş ekranının durumu. */
data class GirisDurumu(
  val calisiyor: Boolean = false,
  val hata: String? = null,
)
