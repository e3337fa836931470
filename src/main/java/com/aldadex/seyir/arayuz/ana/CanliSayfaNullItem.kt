package com.aldadex.seyir.arayuz.ana

/** Kategori listesinin varsayılan içerik türü: her öğe için `null`. */
object CanliSayfaNullItem : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all rows under one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
