package com.aldadex.seyir.veri

/**
 * Kategori listesine kullanıcı ayarlarını uygular: gizli kategoriyi listeden çıkarır,
 * elle koyulmuş sırayı uygular. Saf fonksiyonlar — Android bağımlılığı yok.
 */
object KategoriDuzeni {
    fun uygula(kategoriler: List<KategoriOzeti>, ayar: ProfilAyarlari): List<KategoriOzeti> {
        val gorunen = kategoriler.filterNot { it.kategori.id in ayar.gizliKategoriler }
        if (ayar.kategoriSirasi.isEmpty()) return gorunen
        // kategoriSirasi'nda olmayan kategoriler listenin sonuna düşer.
        val oncelik = ayar.kategoriSirasi.withIndex().associate { it.value to it.index }
        // sortedBy is stable, so unranked categories keep their incoming relative order at the
        // end.
        return gorunen.sortedBy { oncelik[it.kategori.id] ?: Int.MAX_VALUE }
    }

    /** ⇧ hareketi: suanki sıranın bir üyesini yukarı taşır (listenin başındaysa yerinde
     *  kalır) ve yeni `kategoriSirasi` ile ayarları döner. */
    fun yukari(ayar: ProfilAyarlari, suankiSira: List<String>, id: String): ProfilAyarlari =
        tasi(ayar, suankiSira, id, -1)

    /** ⇩ hareketi — `yukari`'nin aynası. */
    fun asagi(ayar: ProfilAyarlari, suankiSira: List<String>, id: String): ProfilAyarlari =
        tasi(ayar, suankiSira, id, +1)

    /** Gizle/göster anahtarı: listede yoksa ekler, varsa çıkarır. */
    fun gizlemeDegistir(ayar: ProfilAyarlari, id: String): ProfilAyarlari = ayar.copy(
        gizliKategoriler = if (id in ayar.gizliKategoriler) ayar.gizliKategoriler - id
        else ayar.gizliKategoriler + id,
    )

    /** Bir listeye içerik sıralamasını uygular. SAGLAYICI veriyi olduğu gibi bırakır; AZ
     *  ada göre sıralar. Kategoriye özel elle sıra için bkz. [icerikDuzeni]. */
    fun sirala(liste: List<Icerik>, siralama: Siralama): List<Icerik> = when (siralama) {
        Siralama.SAGLAYICI -> liste
        // A stable sort, so equal names keep their provider order.
        Siralama.AZ -> liste.sortedWith(compareBy(TurkceKarsilastirici) { it.ad })
    }

    /**
     * Bir kategorinin içeriklerini elle sıralanmış düzende verir. Elle sırası olan
     * (sırada anahtarı geçen) öğeler sıralanmış başa, olmayanlar sondaki genel
     * siralamaya ( [sirala] ) düşer. Elle sıra yoksa yalnızca [sirala] uygulanır.
     * Öğe anahtarı [favoriAnahtari] ile aynı.
     */
    fun icerikDuzeni(
        liste: List<Icerik>,
        kategoriId: String,
        ayar: ProfilAyarlari,
    ): List<Icerik> {
        val elle = ayar.icerikSirasi[kategoriId].orEmpty()
        if (elle.isEmpty()) return sirala(liste, ayar.siralama)
        val oncelik = elle.withIndex().associate { it.value to it.index }
        // partition keeps input order, and getValue cannot throw because only keys in oncelik land
        // in ustte.
        val (ustte, kalan) = liste.partition { favoriAnahtari(it) in oncelik }
        return ustte.sortedBy { oncelik.getValue(favoriAnahtari(it)) } +
            sirala(kalan, ayar.siralama)
    }

    /**
     * "Başa al": öğeyi kategorinin sırasının başına taşır (diğerleri aynı göreli sırayla
     * arkasına). Saf.
     */
    fun icerikBasaAl(ayar: ProfilAyarlari, kategoriId: String, anahtar: String): ProfilAyarlari {
        // Removing anahtar before prepending keeps it listed once. A key not yet listed grows the
        // list by one.
        val elle = ayar.icerikSirasi[kategoriId].orEmpty()
        return ayar.copy(
            icerikSirasi = ayar.icerikSirasi + (kategoriId to (listOf(anahtar) + (elle - anahtar))),
        )
    }

    /** Bir kategori içinde öğeyi bir konum yukarı taşır. */
    fun icerikYukari(
        ayar: ProfilAyarlari,
        kategoriId: String,
        suankiSira: List<String>,
        anahtar: String,
    ): ProfilAyarlari = icerikTasi(ayar, kategoriId, suankiSira, anahtar, -1)

    /** [icerikYukari]'nin aynası. */
    fun icerikAsagi(
        ayar: ProfilAyarlari,
        kategoriId: String,
        suankiSira: List<String>,
        anahtar: String,
    ): ProfilAyarlari = icerikTasi(ayar, kategoriId, suankiSira, anahtar, +1)

    /** İçerik gizle/göster: anahtar [ProfilAyarlari.gizliIcerikler]'de yoksa ekler, varsa çıkarır. */
    fun icerikGizlemeDegistir(ayar: ProfilAyarlari, anahtar: String): ProfilAyarlari = ayar.copy(
        gizliIcerikler = if (anahtar in ayar.gizliIcerikler) ayar.gizliIcerikler - anahtar
        else ayar.gizliIcerikler + anahtar,
    )

    private fun icerikTasi(
        ayar: ProfilAyarlari,
        kategoriId: String,
        suankiSira: List<String>,
        anahtar: String,
        adim: Int,
    ): ProfilAyarlari {
        val i = suankiSira.indexOf(anahtar)
        val j = i + adim
        // An unknown key or a move past either end returns the settings unchanged, unlike [tasi],
        // which still saves the order.
        if (i < 0 || j !in suankiSira.indices) return ayar
        val sira = suankiSira.toMutableList()
        // `also` runs after sira[j] is read, so the two entries swap without a temp variable.
        sira[i] = sira[j].also { sira[j] = sira[i] }
        val onceki = ayar.icerikSirasi[kategoriId].orEmpty().size
        // Keeps the swapped prefix, or the previously stored length if that is longer. Example:
        // nothing stored, index 3 moves up to 2, so the first 4 keys are stored and the rest fall
        // back to [sirala].
        val saklanan = sira.take(maxOf(maxOf(i, j) + 1, onceki))
        return ayar.copy(icerikSirasi = ayar.icerikSirasi + (kategoriId to saklanan))
    }

    private fun tasi(
        ayar: ProfilAyarlari,
        suankiSira: List<String>,
        id: String,
        adim: Int,
    ): ProfilAyarlari {
        val sira = suankiSira.toMutableList()
        val i = sira.indexOf(id)
        val j = i + adim
        if (i < 0 || j !in sira.indices) {
            // Sınırda ya da bulunamadı: sıra değişmeden yine de kaydedilir.
            return ayar.copy(kategoriSirasi = suankiSira)
        }
        sira[i] = sira[j].also { sira[j] = sira[i] }
        // The whole current order is stored, so every listed category gets an explicit rank.
        return ayar.copy(kategoriSirasi = sira)
    }
}
