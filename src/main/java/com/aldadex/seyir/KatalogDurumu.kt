/*
 * Catalog state: still loading, ready with the catalog plus a refresh flag and an optional
 * warning, or failed with a message.
 */
package com.aldadex.seyir

import com.aldadex.seyir.veri.Katalog

sealed interface KatalogDurumu {
    data object Yukleniyor : KatalogDurumu

    /** [uyari], katalog hazırken gösterilecek bir uyarıdır. */
    data class Hazir(
        val katalog: Katalog,
        val guncelleniyor: Boolean = false,
        val uyari: String? = null
    ) : KatalogDurumu
    data class Hata(val mesaj: String) : KatalogDurumu
}
