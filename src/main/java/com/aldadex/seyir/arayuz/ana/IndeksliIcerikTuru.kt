package com.aldadex.seyir.arayuz.ana

// Her satır için içerik türü olarak null verir.
class IndeksliIcerikTuru(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read value is discarded, but an index outside items still throws.
        items[index]
        return null
    }
}
