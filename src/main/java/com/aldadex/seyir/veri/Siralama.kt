/*
 * Serializable sort choices, the provider's order or alphabetical, each with a title.
 */
package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

@Serializable
enum class Siralama(val baslik: String) {
    SAGLAYICI("Sağlayıcının sırası"),
    AZ("A'dan Z'ye"),
}
