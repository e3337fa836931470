/*
 * Sealed TV code state: being fetched, ready with code and confirmation address, or failed.
 */
package com.aldadex.seyir

sealed interface TvKoduDurumu {
    data object Aliniyor : TvKoduDurumu

    data class Hazir(val kod: String, val onayAdresi: String) : TvKoduDurumu

    data class Hata(val mesaj: String) : TvKoduDurumu
}
