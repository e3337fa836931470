/*
 * Play callback that passes the whole season's episode list and the chosen row index to onOynat.
 */
package com.aldadex.seyir.arayuz

import com.aldadex.seyir.veri.Bolum
import com.aldadex.seyir.veri.Sezon

internal class SezonOynat(
    private val onOynat: (List<Bolum>, Int) -> Unit,
    private val sezon: Sezon,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = onOynat(sezon.bolumler, index)
}
