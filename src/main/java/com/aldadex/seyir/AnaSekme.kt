/*
 * Defines the main tabs as enum constants, each with its display title.
 */
package com.aldadex.seyir

/** Ana sekmeler ve başlıkları. */
enum class AnaSekme(val baslik: String) {
    ANA("Ana Sayfa"),
    CANLI("Canlı TV"),
    FILM("Filmler"),
    DIZI("Diziler"),
    LISTEM("Listem"),
    ARA("Ara"),
}
