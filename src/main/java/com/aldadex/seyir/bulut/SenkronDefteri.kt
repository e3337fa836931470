package com.aldadex.seyir.bulut

import kotlinx.serialization.Serializable

/**
 * Kayıtlı sürümler ve gönderilmeyi bekleyen (kirli) anahtarlar; anahtarlar `hesapId:anahtar`.
 */
@Serializable
data class SenkronDefteri(
    val surumler: Map<String, Long> = emptyMap(),
    val kirli: Set<String> = emptySet(),
)
