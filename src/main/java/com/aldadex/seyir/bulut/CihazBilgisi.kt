package com.aldadex.seyir.bulut

/** Bir cihazin adi, platformu ve kodu. */
data class CihazBilgisi(val ad: String, val platform: String, val kod: String)
