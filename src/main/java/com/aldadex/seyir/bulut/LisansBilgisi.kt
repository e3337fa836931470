package com.aldadex.seyir.bulut

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Hesabın lisansı. A server answer without `lisans` (or without `aktif`) counts as no licence.
 */
@Serializable
data class LisansBilgisi(
    val aktif: Boolean = false,
    val tur: String? = null,
    val bitis: String? = null,
    @SerialName("cihaz_siniri") val cihazSiniri: Int = 0,
)
