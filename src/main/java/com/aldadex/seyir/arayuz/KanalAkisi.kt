package com.aldadex.seyir.arayuz

import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.SimdiSonra

/**
 * Kanal satırlarının yayın akışı: kanalın akışı var mı ve şimdi/sonra programları
 * (yoksa null).
 */
class KanalAkisi(
    val varMi: (Icerik) -> Boolean,
    val simdiSonra: suspend (Icerik) -> SimdiSonra?,
)
