package com.aldadex.seyir.arayuz.oynatici

/**
 * Motorun yayına dair anlık durumu. `hataKodu`, motordan gelen ham kodu taşır.
 */
data class MotorDurumu(
    val tamponda: Boolean = true,
    val oynuyor: Boolean = false,
    val hata: OynatmaHatasi? = null,
    val hataKodu: String? = null,
    /** Bu yayının listedeki sırası. */
    val sira: Int = 0,
    /** Motorun kaçıncı açılışı; her açılışta artar (0 = henüz açılmadı). */
    val acilis: Int = 0,
)
