/*
 * Gives null as the content type for every index, but first reads items[index], so an out-of-range
 * index still throws.
 */
package com.aldadex.seyir.arayuz

internal class KanalTuruDonusumu(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
