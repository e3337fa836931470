package com.aldadex.seyir

import java.io.File

/** Dosyaları verilen klasörde tutan depo; hatalar günlüğe yazılır. */
class KlasorDeposu(private val klasor: File) : DosyaDeposu {
    init { klasor.mkdirs() }

    override fun oku(ad: String): String? {
        val dosya = File(klasor, ad)
        if (!dosya.exists()) return null
        return runCatching { dosya.readText() }
            .onFailure { Gunluk.uyar("Depo", "$ad okunamadı", it) }
            .getOrNull()
    }

    override fun yaz(ad: String, icerik: String) {
        // Önce geçici dosyaya yazılır, sonra hedefin yerine taşınır.
        runCatching {
            val hedef = File(klasor, ad)
            val gecici = File(klasor, "$ad.tmp")
            // If this write fails midway, the previous target content stays untouched.
            gecici.writeText(icerik)
            // renameTo may refuse to replace an existing file; the old one is then deleted and the
            // move retried. A failed retry is logged, and the new content stays in the temp file.
            if (!gecici.renameTo(hedef)) {
                hedef.delete()
                check(gecici.renameTo(hedef)) { "$gecici taşınamadı" }
            }
        }.onFailure { Gunluk.uyar("Depo", "$ad yazılamadı", it) }
    }

    override fun sil(ad: String) {
        // A false return is not logged; only thrown exceptions are.
        runCatching { File(klasor, ad).delete() }
            .onFailure { Gunluk.uyar("Depo", "$ad silinemedi", it) }
    }
}
