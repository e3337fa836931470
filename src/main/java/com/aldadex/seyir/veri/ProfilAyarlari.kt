/*
 * Holds one profile's viewing preferences as an immutable serializable value, so a change means
 * building a new instance, for example with the data class copy.
 */
package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills in fields missing from stored data,
 * and a no-argument instance has nothing hidden, locked or reordered.
 */
@Serializable
data class ProfilAyarlari(
    val gizliKategoriler: Set<String> = emptySet(),
    val kategoriSirasi: List<String> = emptyList(),
    val siralama: Siralama = Siralama.SAGLAYICI,
    val gizliIcerikler: Set<String> = emptySet(),
    val icerikSirasi: Map<String, List<String>> = emptyMap(),
    val sesDili: String? = null,
    val altyaziDili: String? = null,
    val kilitliKategoriler: Set<String> = emptySet(),
    val kilitliIcerikler: Set<String> = emptySet(),
    // null: PIN kurulu değil
    val ebeveynPin: String? = null,
    val profilPin: String? = null,
)
