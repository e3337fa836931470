/*
 * Writes the captured category id into the shared MutableState, which CanliSayfaItemContent
 * compares against to mark the selected row.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.runtime.MutableState
import com.aldadex.seyir.veri.KategoriOzeti

/** Kategori satırının seçimi: o kategoriye geçer. */
internal class SeciliKategoriSec(
    private val k: KategoriOzeti,
    private val seciliState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        seciliState.value = k.kategori.id
    }
}
