package com.aldadex.seyir.veri

/** Katalog hatası; mesaj ve isteğe bağlı sebep taşır. */
class KatalogHatasi(mesaj: String, sebep: Throwable? = null) : Exception(mesaj, sebep)
