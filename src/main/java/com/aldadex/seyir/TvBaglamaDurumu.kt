/*
 * Holds the TV pairing state: whether it is running, any error, and what connected.
 */
package com.aldadex.seyir

data class TvBaglamaDurumu(
    val calisiyor: Boolean = false,
    val hata: String? = null,
    val baglanan: String? = null,
)
