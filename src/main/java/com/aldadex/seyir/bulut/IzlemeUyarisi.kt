/*
 * Builds a warning naming the other watchers of this account, or returns null when there are none.
 */
package com.aldadex.seyir.bulut

object IzlemeUyarisi {

    fun metin(digerleri: List<Izleyen>): String? {
        if (digerleri.isEmpty()) return null

        // A null ad leaves only cihaz, without parentheses.
        val cihazlar = digerleri.joinToString(", ") { it.ad?.let { ad -> "${it.cihaz} ($ad)" } ?: it.cihaz }

        return "Bu IPTV hesabı şu an başka cihazda da açık: $cihazlar. " +
            "Sağlayıcın tek bağlantıya izin veriyorsa ikisi de donabilir."
    }
}
