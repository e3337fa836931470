package com.aldadex.seyir.veri

import com.aldadex.seyir.DosyaDeposu
import kotlin.random.Random

/**
 * Cihaz kodu — "XXXX-XXXX" biçiminde, dosyada saklanan rastgele bir kod.
 */
object CihazKodu {
    private const val DOSYA = "cihaz_kodu.txt"
    private const val ALFABE = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789" // 0/O, 1/I yok (karışmasın)

    fun uret(rastgele: Random = Random.Default): String {
        // Eight picks from 32 symbols give 32^8 possible codes.
        val k = (1..8).map { ALFABE[rastgele.nextInt(ALFABE.length)] }.joinToString("")
        return "${k.take(4)}-${k.drop(4)}" // NJMO-UZVM
    }

    /**
     * Kalıcı cihaz kodu; yoksa üretir ve saklar (her açılışta aynı kalsın diye).
     */
    fun al(depo: DosyaDeposu): String {
        // A missing, empty or whitespace-only file counts as absent and gets a new code.
        depo.oku(DOSYA)?.trim()?.let { if (it.isNotEmpty()) return it }
        val yeni = uret()
        depo.yaz(DOSYA, yeni)
        return yeni
    }
}
