package com.aldadex.seyir.veri

/**
 * Rastgele bir kimlik uydurmak yerine sıradan cihazların gerçekten gönderdiği dizeler.
 */
val HAZIR_KULLANICI_ARACILARI = listOf(
    "MAG200 stbapp ver: 4 rev: 1812 Mobile Safari/533.3",
    "VLC/3.0.23 LibVLC/3.0.23",
    "Lavf/56.36.100",
    "Dalvik/2.1.0 (Linux; U; Android 11)",
    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36",
)
