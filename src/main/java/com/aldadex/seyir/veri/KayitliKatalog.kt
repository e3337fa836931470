package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/** Önbelleğin geçerli sayıldığı süre. */
private const val TAZELIK_SURESI_MS = 12L * 60 * 60 * 1000

/** Kaydedildiği zamanla damgalanmış katalog önbellek kaydı. */
@Serializable
data class KayitliKatalog(
    val katalog: Katalog,
    val zamanMs: Long,
) {
    /** Kayıt 12 saatten eskiyse ya da zaman damgası ileri tarihliyse eskimiş sayılır. */
    fun eskimisMi(simdiMs: Long): Boolean = simdiMs - zamanMs !in 0..TAZELIK_SURESI_MS
}
