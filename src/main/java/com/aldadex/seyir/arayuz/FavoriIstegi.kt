/*
 * Binds one Icerik to onFavori, giving a no-argument function that calls onFavori(ic).
 */
package com.aldadex.seyir.arayuz

import com.aldadex.seyir.veri.Icerik

internal class FavoriIstegi(
    private val onFavori: (Icerik) -> Unit,
    private val ic: Icerik,
) : () -> Unit {
    override fun invoke() = onFavori(ic)
}
