package com.aldadex.seyir.veri

import kotlin.math.ceil

/**
 * "Sıradaki bölüm" çubuğunun mantığı.
 */
object SonrakiBolum {

    /** Bitişe bu kadar vakit kala önerinin görünmesi. */
    const val GOSTERME_SURESI_MS = 30_000L

    /** Bu süreden kısa ögelerde çubuk gösterilmez. */
    private const val EN_KISA_VIDEO_MS = 60_000L

    /**
     * İçerik kimliği verilen bölümün sezon ve bölüm sırasını bulur; bulunamazsa null.
     */
    fun bolumYeri(detay: DiziDetayi, bolumIcerikId: String): Pair<Int, Int>? {
        detay.sezonlar.forEachIndexed { s, sezon ->
            val b = sezon.bolumler.indexOfFirst { "bolum-${it.id}" == bolumIcerikId }
            // Returns zero-based season and episode indexes, and the first match wins.
            if (b >= 0) return s to b
        }
        return null
    }

    /**
     * Sıra ileri gittiyse ve süre pozitifse önceki ögenin süresini, yoksa null döndürür.
     */
    fun izlendiSuresi(eskiSira: Int, yeniSira: Int, eskiSure: Long?): Long? = when {
        eskiSure == null -> null
        // Sıra ilerlemediyse bölüm geçişi sayılmaz.
        yeniSira <= eskiSira -> null
        // Süresi bilinmeyen ögede süre döndürülmez.
        eskiSure <= 0L -> null
        else -> eskiSure
    }

    /** Bitişe kaç sn kaldığı, gösterilmeyecekse null. */
    fun kalanSaniye(sureMs: Long, konumMs: Long, sonrakiVar: Boolean): Int? {
        if (!sonrakiVar) return null
        if (sureMs < EN_KISA_VIDEO_MS) return null
        // A position past the end counts as zero time left.
        val kalan = (sureMs - konumMs).coerceAtLeast(0L)
        if (kalan > GOSTERME_SURESI_MS) return null
        // Rounds up: 29,001 ms left shows 30. Only zero remaining shows 0.
        return ceil(kalan / 1000.0).toInt()
    }

}
