package com.aldadex.seyir.arayuz

class BolumTipi(
    private val items: List<*>,
) : (Int) -> Any? {
    // Items carry no content type
    override fun invoke(index: Int): Any? {
        items.get(index)
        // Null puts every row in one content-type group for reuse.
        return null
    }
}
