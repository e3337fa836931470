package com.aldadex.seyir.veri

/** Bellek içi katalog üzerinde ayıklama. */
object KatalogFiltresi {

    /** Bir sekmedeki içeriklerin bulunduğu kategoriler; o sekmede içeriği olmayanlar gizlenir. */
    fun kategoriler(katalog: Katalog, sekme: Sekme): List<KategoriOzeti> {
        val turu = icerikTuru(sekme) ?: return emptyList() // FAVORI için tür yok
        val adetler = katalog.icerikler.asSequence()
            .filter { it.tur == turu }
            .groupingBy { it.kategoriId }
            .eachCount()
        // Walking kategoriler keeps catalog order. Categories with no content of this type are
        // missing from adetler and are dropped.
        return katalog.kategoriler.mapNotNull { kategori ->
            adetler[kategori.id]?.let { KategoriOzeti(kategori, it) }
        }
    }

    /**
     * Bir sekmedeki içerikler, istenen daraltmayla: arama varsa genel arama (tüm
     * kategoriler aranır, metin aktif daraltmadır), yoksa seçili kategori, o da yoksa
     * sekmenin tamamı. FAVORI sekmesi seçilmiş favorilerden kurulur.
     *
     * `favoriler`: [favoriAnahtari] değerlerinin kümesi.
     */
    fun icerikler(
        katalog: Katalog,
        sekme: Sekme,
        kategoriId: String?,
        arama: String,
        favoriler: Set<String>,
    ): List<Icerik> {
        // Trimming first makes a whitespace-only search count as no search.
        val aranan = sadelestir(arama.trim())
        return katalog.icerikler.filter { icerik ->
            val sekmede = if (sekme == Sekme.FAVORI) {
                // In FAVORI, membership depends only on favoriler, whatever the tur.
                favoriAnahtari(icerik) in favoriler
            } else {
                icerik.tur == icerikTuru(sekme)
            }
            sekmede && when {
                // A non-blank search ignores kategoriId. Both sides are sadelestir'd, so "IŞIK"
                // matches "ışık".
                aranan.isNotEmpty() -> sadelestir(icerik.ad).contains(aranan)
                kategoriId != null -> icerik.kategoriId == kategoriId
                else -> true
            }
        }
    }

    /** Büyük/küçük ve Türkçe (i/İ, ı/I) duyarsız sadeleştirme — arama için. */
    fun sadelestir(metin: String): String = buildString(metin.length) {
        // For example, "IŞIK" becomes "isik".
        for (c in metin) append(
            when (c) {
                'İ', 'I', 'ı', 'i' -> 'i'
                'Ğ', 'ğ' -> 'g'
                'Ü', 'ü' -> 'u'
                'Ş', 'ş' -> 's'
                'Ö', 'ö' -> 'o'
                'Ç', 'ç' -> 'c'
                else -> c.lowercaseChar()
            },
        )
    }

    private fun icerikTuru(sekme: Sekme): IcerikTuru? = when (sekme) {
        Sekme.CANLI -> IcerikTuru.CANLI
        Sekme.FILM -> IcerikTuru.FILM
        Sekme.DIZI -> IcerikTuru.DIZI
        Sekme.FAVORI -> null
    }
}
