package com.aldadex.seyir.arayuz.oynatici

    // Every row has the same (null) content type.
    class KategoriSutunuContentType(
        private val items: List<Any?>
    ) : (Int) -> Any? {
        /**
         * items[index] is still read, so an out-of-range index throws instead of giving null.
         */
        override fun invoke(index: Int) =
            items[index].let { null }
    }
