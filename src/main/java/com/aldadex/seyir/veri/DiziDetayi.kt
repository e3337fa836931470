/*
 * Groups a nullable text, a Sezon list and a Kunye built by default.
 */
package com.aldadex.seyir.veri

data class DiziDetayi(
    val ozet: String?,
    val sezonlar: List<Sezon>,
    val kunye: Kunye = Kunye(),
)
