/*
 * Draws one lazy list row as a KanalSatiri for the Icerik at position sira, numbered from one.
 * Each position gets a FocusRequester from the shared odaklar map. The play and favorite wrappers
 * are remembered per position and item.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.favoriAnahtari

internal class KanalOgesi(
    private val items: List<Any?>,
    private val favoriler: Set<String>,
    private val onOynat: (Int) -> Unit,
    private val onFavori: (Icerik) -> Unit,
    private val onMenu: (Icerik, Any) -> Unit,
    private val akis: KanalAkisi,
    private val odaklar: HashMap<Int, FocusRequester>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, sira: Int) {
        with(scope) {
            // The cast throws if the element at sira is not an Icerik.
            val ic = items[sira] as Icerik
            // The first composition of a position creates its FocusRequester, and later
            // compositions reuse the one stored under that position.
            val odak = odaklar.getOrPut(sira) { FocusRequester() }
            // The shown number is one-based, so position 0 appears as 1 and position 4 as 5.
            KanalSatiri(
                no = sira + 1,
                ic = ic,
                favori = ic.favoriAnahtari() in favoriler,
                onOynat = remember(onOynat, sira) { KanalOynatIstegi(onOynat, sira) },
                onFavori = remember(onFavori, ic) { KanalFavoriIstegi(onFavori, ic) },
                onMenu = onMenu,
                akis = akis,
                odak = odak,
            )
        }
    }
}
