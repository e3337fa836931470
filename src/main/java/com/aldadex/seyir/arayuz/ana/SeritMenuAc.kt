/*
 * Calls onMenu with the id, name and focus requester captured at construction, so callers pass
 * nothing.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.ui.focus.FocusRequester

/** Şerit öğesinin bağlamsal menüsünü açar. */
internal class SeritMenuAc(
    private val onMenu: (id: String, ad: String, odak: FocusRequester) -> Unit,
    private val id: String,
    private val ad: String,
    private val odak: FocusRequester,
) : () -> Unit {
    override fun invoke() = onMenu(id, ad, odak)
}
