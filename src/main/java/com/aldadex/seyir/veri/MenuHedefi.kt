package com.aldadex.seyir.veri

/**
 * Seçenek menüsünün hedefi: bir içerik ya da bir kategori.
 */
sealed interface MenuHedefi {
    /**
     * The menu heading: the item's name for content, the category's name for a category.
     */
    val baslik: String

    data class Icerigi(
        val icerik: Icerik,
        /** Öğe devam rafından mı geldi? */
        val devamRafindan: Boolean = false,
    ) : MenuHedefi {
        override val baslik: String
            get() = icerik.ad
    }

    data class Kategorisi(val id: String, val ad: String) : MenuHedefi {
        override val baslik: String
            get() = ad
    }
}
