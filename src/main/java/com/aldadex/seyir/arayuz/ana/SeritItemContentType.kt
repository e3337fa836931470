/*
 * Resolves an index to contentType of the item stored there.
 */
package com.aldadex.seyir.arayuz.ana

class SeritItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
