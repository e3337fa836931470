/*
 * Serializable settings value; every field has a default, which decoding uses when the input lacks
 * that field.
 */
package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

@Serializable
data class CihazAyarlari(
    val sesCikisi: SesCikisi = SesCikisi.OTOMATIK,
    val guvenliDns: Boolean = true,
    val kullaniciAracisi: String? = null,
    val yayinAkisi: Boolean = true,
)
