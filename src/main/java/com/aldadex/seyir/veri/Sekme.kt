/*
 * Lists the four tabs, each carrying its Turkish display title.
 */
package com.aldadex.seyir.veri

enum class Sekme(val baslik: String) {
    CANLI("Canlı TV"),
    FILM("Filmler"),
    DIZI("Diziler"),
    FAVORI("Favoriler"),
}
