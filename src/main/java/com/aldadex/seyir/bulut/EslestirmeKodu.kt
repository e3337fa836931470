package com.aldadex.seyir.bulut

/** 8 karakterlik eşleştirme kodunun QR içeriğinden ayıklanması. Alfabe O/0/I/1 içermez. */
object EslestirmeKodu {
    private const val ALFABE = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    private const val UZUNLUK = 8
    private val KOD_PARAMETRESI = Regex("[?&]kod=([^&#]+)", RegexOption.IGNORE_CASE)

    /** Tam kod, tire/boşluk/küçük harf farkıyla gelebilir, ya da `kod=` parametresini taşıyan
     * bir adres (`…?kod=ABCD-EFGH`). Geçerliyse normalleştirilmiş hali, değilse null. */
    fun coz(metin: String): String? {
        val aday = if (metin.contains("://")) {
            // An address without a kod parameter is rejected rather than read as a code.
            KOD_PARAMETRESI.find(metin)?.groupValues?.get(1) ?: return null
        } else {
            metin
        }
        // Dashes and spaces are dropped before the length check, so "abcd efgh" gives ABCD-EFGH.
        val harf = aday.uppercase().filter { it.isLetterOrDigit() }
        if (harf.length != UZUNLUK || harf.any { it !in ALFABE }) return null
        return harf.take(4) + "-" + harf.drop(4)
    }

    /** Elle yazımda: harfler büyük, tire otomatik. */
    fun yazarken(metin: String): String {
        val harf = metin.uppercase().filter { it.isLetterOrDigit() }.take(UZUNLUK)
        // The dash appears only once a fifth character exists: ABCDE gives ABCD-E.
        return if (harf.length > 4) harf.take(4) + "-" + harf.drop(4) else harf
    }
}
