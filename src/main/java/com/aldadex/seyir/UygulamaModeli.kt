package com.aldadex.seyir

private const val ARSIV_ONEKI = "arsiv-"
/**
 * Names ending in _MS are milliseconds, so 20_000L is 20 seconds.
 */
private const val CEKME_ARALIGI_MS = 20_000L
private const val IZLEME_ILK_BEKLEME_MS = 3_000L
private const val IZLEME_ARALIGI_MS = 60_000L
private const val KAPANIS_BEKLEMESI_MS = 4_000L
private const val ETIKET = "Model"
private const val KUNYE_SINIRI = 300
private const val TV_SORGU_ARALIGI_MS = 3_000L
