package com.aldadex.seyir.bulut

/** Sunucu hatası: [kod] ve mesaj. */
class SunucuHatasi(val kod: Int, mesaj: String) : BulutHatasi(mesaj)
