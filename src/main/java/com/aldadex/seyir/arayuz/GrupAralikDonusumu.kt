/*
 * Turns a span function that also needs the item into the (scope, index) form, looking the item up
 * in items at each call.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class GrupAralikDonusumu(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws here before span runs.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) =
        span(scope, index, items[index])
}
