package com.aldadex.seyir.veri

/** Girişin sonucu. */
data class GirisSonucu(
    val basarili: Boolean,
    /** Bitiş saniyesi (yoksa null). */
    val bitisSaniye: Long?,
    val mesaj: String,
)
