/*
 * A sealed, closed set of pairing states where only Onaylandi carries data (a token), so a `when`
 * over every case needs no else branch.
 */
package com.aldadex.seyir.bulut

/** Onay beklenen eşleştirmenin halleri. */
sealed interface EslestirmeDurumu {
    data object Bekliyor : EslestirmeDurumu

    data class Onaylandi(val token: String) : EslestirmeDurumu

    data object Gecersiz : EslestirmeDurumu
}
