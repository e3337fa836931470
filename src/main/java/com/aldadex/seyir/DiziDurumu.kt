/*
 * Models a series-detail request as exactly one state: loading, ready with a DiziDetayi, or failed
 * with a message.
 */
package com.aldadex.seyir

import com.aldadex.seyir.veri.DiziDetayi

/** Dizi detayının üç hâli. */
sealed interface DiziDurumu {
    data object Yukleniyor : DiziDurumu
    data class Hazir(val detay: DiziDetayi) : DiziDurumu
    data class Hata(val mesaj: String) : DiziDurumu
}
