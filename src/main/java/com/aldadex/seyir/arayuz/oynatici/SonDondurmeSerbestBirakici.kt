package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

/**
 * Oynatıcı ekranından ayrılırken son-kare dondurmayı bırakır.
 */
internal class SonDondurmeSerbestBirakici(
    private val sonDondurme: State<EkranDondurme>,
) : DisposableEffectResult {
    /**
     * The value is read at disposal, so the latest EkranDondurme is released rather than an earlier
     * one.
     */
    override fun dispose() = sonDondurme.value.serbestBirak()
}
