package com.aldadex.seyir.veri

object TurkceKarsilastirici : Comparator<String> {
    private const val ALFABE = "abcçdefgğhıijklmnoöpqrsştuüvwxyz"

    override fun compare(a: String, b: String): Int {
        val x = kucult(a)
        val y = kucult(b)
        val ortakUzunluk = minOf(x.length, y.length)
        for (i in 0 until ortakUzunluk) {
            val fark = sira(x[i]) - sira(y[i])
            if (fark != 0) return fark
        }
        // When one string is a prefix of the other, the shorter one comes first.
        return x.length - y.length
    }

    // Türkçede İ/I ayrı harflerdir — toLowerCase() her dilde 'I' yı 'i' sanır.
    private fun kucult(s: String): String = buildString(s.length) {
        for (c in s) append(when (c) { 'I' -> 'ı'; 'İ' -> 'i'; else -> c.lowercaseChar() })
    }

    // Harf olmayanlar önce, sonra Türk alfabesi, ardından diğer harfler Unicode sırasıyla gelir.
    private fun sira(c: Char): Int {
        val i = ALFABE.indexOf(c)
        return when {
            // Offsets keep groups apart: non-letters 0–999, Turkish letters 1000–1031, other
            // letters 2000 and up.
            i >= 0 -> 1000 + i
            c.isLetter() -> 2000 + c.code
            else -> c.code.coerceAtMost(999)
        }
    }
}
