/*
 * Draws one lazy grid cell as a FilmKarti for the Icerik at position sira, flagged when its
 * favoriAnahtari is in favoriler.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.favoriAnahtari

internal class GrupOgesi(
    private val items: List<Any?>,
    private val favoriler: Set<String>,
    private val onOynat: (Int) -> Unit,
    private val onFavori: (Icerik) -> Unit,
    private val onMenu: (Icerik, Any) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, sira: Int) {
        with(scope) {
            // The cast throws if the element at sira is not an Icerik, so items must hold only
            // Icerik values.
            val ic = items[sira] as Icerik
            // remember returns the same OynatIstegi and FavoriIstegi instances across
            // recompositions until their callback or key (sira or ic) changes.
            FilmKarti(
                ic = ic,
                favori = ic.favoriAnahtari() in favoriler,
                onOynat = remember(onOynat, sira) { OynatIstegi(onOynat, sira) },
                onFavori = remember(onFavori, ic) { FavoriIstegi(onFavori, ic) },
                onMenu = onMenu,
            )
        }
    }
}
