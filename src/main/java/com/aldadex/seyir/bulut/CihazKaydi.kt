package com.aldadex.seyir.bulut

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Hesaba bağlı bir cihaz. The server sends the platform label ready to show; it may be empty.
 */
@Serializable
data class CihazKaydi(
    val id: Long,
    val ad: String,
    @SerialName("bu_cihaz") val buCihaz: Boolean = false,
    @SerialName("platform_etiketi") val platformEtiketi: String = "",
    @SerialName("son_gorulme") val sonGorulme: String? = null,
    val izlenen: String? = null,
    @SerialName("izleme_dakika") val izlemeDakika: Int? = null,
)
