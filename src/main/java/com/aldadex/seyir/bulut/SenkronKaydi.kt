package com.aldadex.seyir.bulut

/** Senkron kaydı: veri + sürüm. */
data class SenkronKaydi(val veri: String, val surum: Long)
