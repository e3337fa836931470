/*
 * Pairing-start data for kotlinx.serialization; two properties map to snake_case JSON keys, while
 * kod and bitis keep their own names.
 */
package com.aldadex.seyir.bulut

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EslestirmeBaslangici(
    val kod: String,
    @SerialName("sorgu_anahtari") val sorguAnahtari: String,
    @SerialName("onay_adresi") val onayAdresi: String,
    val bitis: String,
)
