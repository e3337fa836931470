package com.aldadex.seyir.bulut

/**
 * Yazım sonucu: [surum] sürümü ve varsa [birlesik] veri (yoksa null).
 */
data class SenkronYazimi(val surum: Long, val birlesik: String? = null)
