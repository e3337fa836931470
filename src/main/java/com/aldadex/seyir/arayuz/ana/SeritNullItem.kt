package com.aldadex.seyir.arayuz.ana

/** Şerit listesinin varsayılan içerik türü: her öğe için `null`. */
object SeritNullItem : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all rows under one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
