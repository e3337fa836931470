/*
 * Pairs a season number with its list of Bolum entries.
 */
package com.aldadex.seyir.veri

data class Sezon(val no: Int, val bolumler: List<Bolum>)
