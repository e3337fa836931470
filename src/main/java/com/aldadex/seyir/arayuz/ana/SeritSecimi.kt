/*
 * Calls onSec with the id captured at construction, taking no arguments.
 */
package com.aldadex.seyir.arayuz.ana

/** Şerit öğesini seçer. */
internal class SeritSecimi(
    private val onSec: (String) -> Unit,
    private val id: String,
) : () -> Unit {
    override fun invoke() = onSec(id)
}
