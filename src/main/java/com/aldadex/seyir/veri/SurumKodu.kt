/*
 * Turns a trimmed "major.minor.patch" name into one integer code, returning null for null or any
 * other shape.
 */
package com.aldadex.seyir.veri

object SurumKodu {
    // "ana.ara.yama" adından ana * 10000 + ara * 100 + yama kodunu türetir.
    private val BICIM = Regex("""^(\d{1,3})\.(\d{1,2})\.(\d{1,2})$""")

    fun hesapla(ad: String?): Int? {
        if (ad == null) return null
        val temiz = ad.trim()
        val eslesme = BICIM.matchEntire(temiz) ?: return null
        val (ana, ara, yama) = eslesme.destructured
        // For example, 2.5.13 gives 20513.
        return ana.toInt() * 10000 + ara.toInt() * 100 + yama.toInt()
    }
}
