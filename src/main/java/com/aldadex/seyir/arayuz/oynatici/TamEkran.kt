package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf

/** Sağlayıcı yoksa tam ekran kapalı ve etkisiz bir denetim verilir. */
val LocalTamEkran = staticCompositionLocalOf<TamEkranDenetimi> {
    // Static, unlike LocalEkranDondurme: a new value recomposes the whole provided subtree, not
    // only its readers.
    TamEkranDenetimi(false, { false }, {})
}

/** Sağlayıcı yoksa ekran dondurma kapalı ve etkisiz bir değer verilir. */
val LocalEkranDondurme = compositionLocalOf {
    EkranDondurme(false, false, {}, {})
}
