/*
 * Turns an (index, item) key function into one that takes only the index and reads the item from
 * items.
 */
package com.aldadex.seyir.arayuz

internal class GrupAnahtarDonusumu(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
