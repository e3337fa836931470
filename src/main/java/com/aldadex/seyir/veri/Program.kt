/*
 * Holds one programme's start and end in seconds and reports whether it is running and how far it
 * has progressed.
 */
package com.aldadex.seyir.veri

data class Program(
    val baslik: String,
    val aciklama: String?,
    val baslangicSn: Long,
    val bitisSn: Long,
    val arsivVar: Boolean = false,
    val sunucuBaslangic: String? = null,
) {
    /**
     * The end second is excluded, so at bitisSn it no longer counts as running.
     */
    fun suruyorMu(simdiSn: Long) = simdiSn in baslangicSn until bitisSn

    fun ilerleme(simdiSn: Long): Float {
        // A zero or negative span returns 0 instead of dividing by it.
        if (bitisSn <= baslangicSn) return 0f
        // Example: start 100, end 200, now 150 gives 0.5; now 250 is clamped to 1.
        return ((simdiSn - baslangicSn).toFloat() / (bitisSn - baslangicSn)).coerceIn(0f, 1f)
    }
}
