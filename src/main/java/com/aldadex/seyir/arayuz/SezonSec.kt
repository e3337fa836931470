/*
 * Click callback that writes its tab index into the shared selected-season state.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.runtime.MutableIntState

internal class SezonSec(
    private val index: Int,
    private val seciliSezon: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        seciliSezon.intValue = index
    }
}
