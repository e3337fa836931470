/*
 * Models the web sign-in link as preparing, ready with an address, or failed.
 */
package com.aldadex.seyir

/** Web bağlantısının durumu. */
sealed interface WebBaglantisi {
    data object Hazirlaniyor : WebBaglantisi
    data class Hazir(val adres: String) : WebBaglantisi
    data class Hata(val mesaj: String) : WebBaglantisi
}
