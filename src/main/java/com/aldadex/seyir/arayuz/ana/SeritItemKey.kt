/*
 * Resolves an index to key applied to that index's item.
 */
package com.aldadex.seyir.arayuz.ana

class SeritItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
