package com.aldadex.seyir.arayuz

class SezonTipi(
    private val items: List<*>,
) : (Int) -> Any? {
    // Items carry no content type
    override fun invoke(index: Int): Any? {
        items.get(index)
        // Null puts every tab in one content-type group for reuse.
        return null
    }
}
