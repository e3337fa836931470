/*
 * Holds id, ad, a nullable dil and the secili flag; equality compares all four.
 */
package com.aldadex.seyir.veri

data class Parca(
    val id: String,
    val ad: String,
    val dil: String?,
    val secili: Boolean,
)
