package com.aldadex.seyir.bulut

import kotlin.time.Instant

/** Hesabım ekranının yan etkisiz metin yardımcıları. */
object HesabimMetinleri {
    /**
     * Limits at or above this are shown as unlimited.
     */
    private const val SINIRSIZ: Int = 999

    fun lisansTuru(lisans: LisansBilgisi): String = when {
        !lisans.aktif -> "Lisans yok"
        lisans.tur == "deneme" -> "Ücretsiz deneme"
        // An active non-trial license without an end date reads as lifetime.
        lisans.tur == "omur_boyu" || lisans.bitis == null -> "Ömür boyu"
        else -> "Yıllık lisans"
    }

    /** `2030-01-01[T…]` → `01.01.2030`; ayrıştırılamazsa null. */
    fun tarih(iso: String?): String? {
        if (iso == null) return null
        val parcalar = iso.take(10).split('-')
        if (parcalar.size != 3 || parcalar.any { p -> !p.all { it.isDigit() } }) return null
        return "${parcalar[2]}.${parcalar[1]}.${parcalar[0]}"
    }

    fun cihazSayisi(bagli: Int, sinir: Int): String =
        if (sinir >= SINIRSIZ) "$bagli cihaz (sınırsız)" else "$bagli / $sinir cihaz"

    /** Göreli süre (»az önce«, »42 dk önce«, »5 saat önce«, »3 gün önce«).
     * Geçersiz/boş tarihte `null`. */
    fun once(iso: String?, simdiMs: Long): String? {
        if (iso == null) return null
        // A date without a time and offset fails to parse and yields null.
        val zamanMs = runCatching { Instant.parse(iso).toEpochMilliseconds() }.getOrNull()
            ?: return null
        // Times after simdiMs clamp to zero and read as az önce.
        val dk = ((simdiMs - zamanMs) / 60_000).coerceAtLeast(0)
        return when {
            dk < 2 -> "az önce"
            dk < 60 -> "$dk dk önce"
            // Division truncates: 119 minutes gives 1 saat, 2879 gives 1 gün.
            dk < 1440 -> "${dk / 60} saat önce"
            else -> "${dk / 1440} gün önce"
        }
    }

    /** Cihazda izlenen içerik varsa »▶ içerik · N dk« metni, yoksa null. */
    fun izliyor(cihaz: CihazKaydi): String? =
        cihaz.izlenen?.let { "▶ $it · ${cihaz.izlemeDakika ?: 0} dk" }
}
