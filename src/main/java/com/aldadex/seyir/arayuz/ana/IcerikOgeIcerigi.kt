/*
 * Builds one lazy-list row for the Icerik at index i: it derives hidden, locked and movable flags
 * from the profile settings, and creates remembered callbacks for IcerikSatiri. Each settings
 * callback passes an update function to onAyar. The update either toggles the item's key in
 * gizliIcerikler or rewrites this category's entry in icerikSirasi.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.favoriAnahtari

/** itemsIndexed bloğu: tek öğeyi çizen satırı kurar. */
class IcerikOgeIcerigi(
    private val items: List<Any>,
    private val ayar: ProfilAyarlari,
    private val aramaAcik: Boolean,
    private val gosterilen: List<Icerik>,
    private val onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    private val onKilit: (Icerik) -> Unit,
    private val kategoriId: String,
    private val sira: List<Icerik>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // The cast throws if the element at i is not an Icerik.
        val icerik = items[i] as Icerik
        val gizlimi = favoriAnahtari(icerik) in ayar.gizliIcerikler
        val kilitli = favoriAnahtari(icerik) in ayar.kilitliIcerikler
        val tasinabilir = !aramaAcik
        val ilk = i == 0
        // The last-item flag is checked against gosterilen, not items.
        val son = (i == gosterilen.lastIndex)
        // The lambda is rebuilt only when onAyar or icerik changes, so the row gets a stable
        // callback across recompositions.
        val gizle = remember(onAyar, icerik) {
            {
                onAyar { eski ->
                    val anahtar = favoriAnahtari(icerik)
                    // Removes the key if present, otherwise adds it, so repeated calls flip the
                    // hidden state.
                    eski.copy(
                        gizliIcerikler = if (anahtar in eski.gizliIcerikler) eski.gizliIcerikler - anahtar
                        else eski.gizliIcerikler + anahtar
                    )
                }
            }
        }
        val kilitle = remember(onKilit, icerik) { { onKilit(icerik) } }
        val enUste = remember(onAyar, kategoriId, icerik) {
            {
                onAyar { eski ->
                    val anahtar = favoriAnahtari(icerik)
                    val mevcut = eski.icerikSirasi[kategoriId].orEmpty()
                    // With stored order [b, a, c] and key a, the saved order becomes [a, b, c].
                    // With no stored order, it becomes just [a].
                    eski.copy(icerikSirasi = eski.icerikSirasi + (kategoriId to (listOf(anahtar) + (mevcut - anahtar))))
                }
            }
        }
        val asagi = remember(onAyar, kategoriId, sira, icerik) {
            {
                onAyar { eski ->
                    val anahtarlar = sira.map { oge -> favoriAnahtari(oge) }.toMutableList()
                    val konum = anahtarlar.indexOf(favoriAnahtari(icerik))
                    // With [a, b, c] and a key at index 1, this gives [a, c, b]. For the last
                    // item, or a key not found (-1), the order is saved unchanged.
                    if (konum in 0 until anahtarlar.lastIndex) {
                        java.util.Collections.swap(anahtarlar, konum, konum + 1)
                    }
                    eski.copy(icerikSirasi = eski.icerikSirasi + (kategoriId to anahtarlar.toList()))
                }
            }
        }
        val yukari = remember(onAyar, kategoriId, sira, icerik) {
            {
                onAyar { eski ->
                    val anahtarlar = sira.map { oge -> favoriAnahtari(oge) }.toMutableList()
                    val konum = anahtarlar.indexOf(favoriAnahtari(icerik))
                    // Index 0 or a missing key (-1) skips the swap. Otherwise [a, b, c] at index 1
                    // becomes [b, a, c].
                    if (konum in 1..anahtarlar.lastIndex) {
                        java.util.Collections.swap(anahtarlar, konum, konum - 1)
                    }
                    eski.copy(icerikSirasi = eski.icerikSirasi + (kategoriId to anahtarlar.toList()))
                }
            }
        }
        IcerikSatiri(icerik, gizlimi, kilitli, tasinabilir, ilk, son, gizle, kilitle, enUste, yukari, asagi)
    }
}
