/*
 * Adapts a two-argument key function into an index-only lookup over items.
 */
package com.aldadex.seyir.arayuz

class SezonKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
