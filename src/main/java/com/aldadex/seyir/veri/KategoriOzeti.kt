/*
 * Pairs a Kategori with an Int adet; KategoriDuzeni.uygula hides and reorders these lists by
 * kategori.id.
 */
package com.aldadex.seyir.veri

data class KategoriOzeti(val kategori: Kategori, val adet: Int)
