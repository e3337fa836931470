package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/** Katalog: kategoriler ve içerikler. */
@Serializable
data class Katalog(
    val kategoriler: List<Kategori>,
    val icerikler: List<Icerik>,
) {
    /** Günlük için kısa özet: kategori ve içerik sayısı. */
    fun ozet(): String = "${kategoriler.size} kategori, ${icerikler.size} içerik"

    companion object {
        /**
         * Shared empty catalog; every filter over it returns an empty list.
         */
        val BOS = Katalog(emptyList(), emptyList())
    }
}
