package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/** Listedeki bir kategori. */
@Serializable
data class Kategori(val id: String, val ad: String)
