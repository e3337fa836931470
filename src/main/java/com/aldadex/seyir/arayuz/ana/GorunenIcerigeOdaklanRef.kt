/*
 * Packs the list state, first-focus requester and shelf focus map into one function object, so
 * callers can store it and run gorunenIcerigeOdaklan later.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

/**
 * "gorunenIcerigeOdaklan" çağrısını liste, ilk odak ve raf odaklarıyla birlikte taşıyan başvuru.
 */
private class GorunenIcerigeOdaklanRef(
    private val liste: LazyListState,
    private val ilkOdak: FocusRequester,
    private val rafOdaklari: Map<String, FocusRequester>,
) : () -> Boolean {
    /**
     * Every call passes the same three captured values and returns gorunenIcerigeOdaklan's result
     * unchanged.
     */
    override fun invoke(): Boolean =
        gorunenIcerigeOdaklan(liste, ilkOdak, rafOdaklari)
}
