/*
 * Content-type function that returns null for every item it is given.
 */
package com.aldadex.seyir.arayuz

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
