/*
 * Binds one position to onOynat, giving a no-argument function that calls onOynat(sira).
 */
package com.aldadex.seyir.arayuz

internal class OynatIstegi(private val onOynat: (Int) -> Unit, private val sira: Int) : () -> Unit {
    override fun invoke() = onOynat(sira)
}
