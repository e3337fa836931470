package com.aldadex.seyir.arayuz.oynatici

import com.aldadex.seyir.Gunluk

/**
 * Ağ takıldıkça oynatıcı tamponunu kademeli büyütür. Tampon en fazla
 * son aşamaya (12 sn) kadar büyür; [sifirla] ilk değere döndürür.
 */
internal object AgTamponu {

    /** İlk tampon süresi (ms). */
    internal const val ILK_MS = 3_000

    /** Tampon aşamaları (ms). */
    private val ADIMLAR = listOf(3_000, 6_000, 12_000)

    /** Geçerli tampon süresi (ms). */
    @Volatile var ms: Int = ILK_MS
        private set

    /** Tamponu bir sonraki aşamaya büyütür; son aşamadaysa değişmez. */
    fun takildi() {
        // Picks the first stage above ms, so 3000 becomes 6000; at 12000 no stage is larger and it
        // returns without logging.
        val sonraki = ADIMLAR.firstOrNull { it > ms } ?: return
        ms = sonraki
        Gunluk.bilgi("VLC", "Ağ takıldı, tampon ${sonraki / 1000} sn")
    }

    /** Tamponu ilk değere döndürür. */
    internal fun sifirla() {
        ms = ILK_MS
    }
}
