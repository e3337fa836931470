package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/** Sunucudaki `surum-*.json`: yayımlanan en yeni sürüm ve kurulum dosyaları. */
@Serializable
data class YeniSurum(
    val kod: Int,
    val ad: String,
    val apk: String,
    val sha256: String,
    val notlar: List<String> = emptyList(),
    val msi: String? = null,
    val msiSha256: String? = null,
)
