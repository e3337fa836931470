/*
 * Supplies row keys by index, passing the index and items[index] to key.
 */
package com.aldadex.seyir.arayuz.oynatici

    class KategoriSutunuKey(
        private val key: (Int, Any?) -> Any,
        private val items: List<Any?>
    ) : (Int) -> Any {
        override fun invoke(index: Int) = key.invoke(index, items[index])
    }
