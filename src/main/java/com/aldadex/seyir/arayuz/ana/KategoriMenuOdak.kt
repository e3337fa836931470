/*
 * Calls menuAc with a Kategorisi target built from the captured category's id and name, along with
 * the focus requester it is invoked with.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.ui.focus.FocusRequester
import com.aldadex.seyir.veri.KategoriOzeti
import com.aldadex.seyir.veri.MenuHedefi

/** Kategori satırının bağlamsal menüsünü verilen odakla açar. */
internal class KategoriMenuOdak(
    private val eylemler: AnaEylemler,
    private val k: KategoriOzeti,
) : (FocusRequester) -> Unit {
    override fun invoke(odak: FocusRequester) =
        eylemler.menuAc(MenuHedefi.Kategorisi(k.kategori.id, k.kategori.ad), odak)
}
