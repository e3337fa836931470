package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.DisposableEffectResult

/**
 * İzleme ekranından ayrılırken tam ekran açıksa kapatır.
 */
internal class TamEkranKapatici(
    private val tamEkran: TamEkranDenetimi,
) : DisposableEffectResult {
    override fun dispose() {
        // The check means ayarla is called only when full screen is currently on.
        if (tamEkran.acik()) tamEkran.ayarla(false)
    }
}
