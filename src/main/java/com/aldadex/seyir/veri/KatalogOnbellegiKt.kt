package com.aldadex.seyir.veri

/** Önbelleğin geçerli sayıldığı süre. */
private const val TAZELIK_SURESI_MS = 12L * 60 * 60 * 1000
