package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.lazy.LazyListItemInfo

/**
 * Görünen öğe listesi boş değilse doludur.
 */
private val listeDoluMu: suspend (List<LazyListItemInfo>) -> Boolean = { it.isNotEmpty() }
