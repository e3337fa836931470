/*
 * Draws the row at an index of a shared items list and marks it selected when seciliState holds
 * its category id; clicking writes that id back, so all rows share one selection.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.aldadex.seyir.veri.KategoriOzeti

/** Kategori listesinin öğe içeriği: her kategori için bir satır çizer. */
class CanliSayfaItemContent(
    private val items: List<Any?>,
    private val eylemler: AnaEylemler,
    private val seciliState: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a KategoriOzeti, or the cast throws.
        val k = items[index] as KategoriOzeti
        KategoriSatiri(
            ad = k.kategori.ad,
            adet = k.adet,
            secili = seciliState.value == k.kategori.id,
            onMenu = remember(eylemler, k) {
                KategoriMenuOdak(eylemler, k)
            },
            onClick = remember(seciliState, k) {
                SeciliKategoriSec(k, seciliState)
            },
        )
    }
}
