package com.aldadex.seyir.veri

import kotlin.random.Random

/**
 * Ana ekranın görünen kataloğu: gizli kategoriler, gizli içerikler ve ayraç kayıtları
 * çıkarılmış hali; ebeveyn kilidi kapalıyken kilitli olanlar da gizlenir. Arama adları
 * ilk gerektiğinde bir kez kurulur.
 */
class Vitrin(
    private val katalog: Katalog,
    val ayar: ProfilAyarlari,
    /** Kilitli kategoriler bu oturumda açılmışsa true. */
    private val kilitAcik: Boolean = false,
) {
    /** Filtrede uygulanan etkin ayar: PIN varken ve kilit açılmamışken kilitli kategoriler ve
     *  kilitli içerikler gizlilere eklenir; aksi halde ayar olduğu gibi kullanılır. */
    private val etkinAyar: ProfilAyarlari = if (!kilitAcik && ayar.ebeveynPin != null) {
        ayar.copy(
            gizliKategoriler = ayar.gizliKategoriler + ayar.kilitliKategoriler,
            gizliIcerikler = ayar.gizliIcerikler + ayar.kilitliIcerikler,
        )
    } else {
        ayar
    }

    /** PIN'li profilde, kilit açılmamışken kilitli kategori veya kilitli içerik var mı. */
    val kilitVar = !kilitAcik && ayar.ebeveynPin != null &&
        (ayar.kilitliKategoriler.isNotEmpty() || ayar.kilitliIcerikler.isNotEmpty())

    /** Gizli kategorilerdeki, gizli işaretli ve ayraç olan kayıtlar süzülür. */
    val gorunenler: List<Icerik> = katalog.icerikler.filterNot {
        // Uses etkinAyar, so while the lock is closed, locked categories and items drop out here
        // exactly as hidden ones do.
        it.kategoriId in etkinAyar.gizliKategoriler || ayracMi(it.ad) || favoriAnahtari(it) in etkinAyar.gizliIcerikler
    }

    private val kategoriyeGore: Map<String, List<Icerik>> = gorunenler.groupBy { it.kategoriId }
    private val kategoriAdlari: Map<String, String> = katalog.kategoriler.associate { it.id to it.ad }

    /** Arama önbelleği: sadeleştirilmiş adlar, sırası gorunenler ile bire bir. */
    private val aramaAdlari: List<String> by lazy { gorunenler.map { KatalogFiltresi.sadelestir(it.ad) } }

    /** Öğe kilitli mi: kendisi, kategorisi ya da ait olduğu dizi kilitli işaretliyse true.
     *  Kilit yoksa veya açıksa her şey açıktır. */
    fun kilitli(icerik: Icerik): Boolean {
        // The raw kilitli sets are checked below, not etkinAyar; when kilitVar is false no item
        // counts as locked, even if it is listed.
        if (!kilitVar) return false
        if (icerik.kategoriId in ayar.kilitliKategoriler) return true
        if (favoriAnahtari(icerik) in ayar.kilitliIcerikler) return true
        val diziId = icerik.diziId
        // An episode is also locked when its whole series is listed under the "DIZI:" key with the
        // same diziId.
        if (diziId != null && "DIZI:" + diziId in ayar.kilitliIcerikler) return true
        return false
    }

    /** Sekmenin kategorileri, etkin ayara göre düzenlenmiş. */
    fun kategoriler(sekme: Sekme): List<KategoriOzeti> =
        KategoriDuzeni.uygula(KatalogFiltresi.kategoriler(katalog.copy(icerikler = gorunenler), sekme), etkinAyar)

    /** Gizli kategoriler dahil sekmenin tüm kategorileri. */
    fun tumKategoriler(sekme: Sekme): List<KategoriOzeti> =
        KategoriDuzeni.uygula(
            KatalogFiltresi.kategoriler(katalog, sekme),
            ayar.copy(gizliKategoriler = emptySet()),
        )

    /** Kategorinin görünen içerikleri, profilin sıralamasıyla. */
    fun icerikler(kategoriId: String): List<Icerik> =
        KategoriDuzeni.icerikDuzeni(kategoriyeGore[kategoriId] ?: emptyList(), kategoriId, ayar)

    /** Kategorinin gizliler dahil tüm içerikleri (ayraçlar hariç). */
    fun tumIcerikler(kategoriId: String): List<Icerik> =
        KategoriDuzeni.icerikDuzeni(
            katalog.icerikler.filter { it.kategoriId == kategoriId && !Vitrin.ayracMi(it.ad) },
            kategoriId,
            ayar,
        )

    /**
     * Built from the full catalog, so hidden categories still resolve to a name; unknown ids give
     * null.
     */
    fun kategoriAdi(kategoriId: String): String? = kategoriAdlari[kategoriId]

    /** Sadeleştirilmiş adında aranan metni geçen görünen içerikler, en çok [sinir] adet. */
    fun ara(metin: String, sinir: Int = Vitrin.ARAMA_SINIRI): List<Icerik> {
        val aranan = KatalogFiltresi.sadelestir(metin.trim())
        // Text that trims or simplifies to empty returns nothing rather than every visible item.
        if (aranan.isEmpty()) return emptyList()
        // Walking indices keeps aramaAdlari aligned with gorunenler, and take stops the scan once
        // sinir matches are found.
        return gorunenler.indices.asSequence()
            .filter { i -> aramaAdlari[i].contains(aranan) }
            .map { gorunenler[it] }
            .take(sinir)
            .toList()
    }

    /** Film ve dizi sekmelerinin ilk kategorilerinden, logosu olan içerikler arasından tohuma
     *  göre seçilen öne çıkan içerik. Aday yoksa null. */
    fun oneCikan(tohum: Int): Icerik? {
        val ilkKategoriler = (kategoriler(Sekme.FILM).take(ONE_CIKAN_KATEGORI) +
            kategoriler(Sekme.DIZI).take(ONE_CIKAN_KATEGORI)).map { it.kategori.id }.toSet()
        val adaylar = gorunenler.filter { it.kategoriId in ilkKategoriler && !it.logo.isNullOrBlank() }
        if (adaylar.isEmpty()) return null
        // A seeded Random picks the same item for the same seed and the same candidate list.
        return adaylar[Random(tohum).nextInt(adaylar.size)]
    }

    /** Ana ekran slaytı için öne çıkanlar: [tur] verilirse yalnız o sekmenin, null ise film ve
     *  dizi sekmelerinin ilk kategorilerinden, eklenme tarihi ve logosu olan içerikler; en yeniden
     *  eskiye, aynı ad tekrarlanmadan, en çok [adet] tane. Tarihli aday yoksa tek bir aday döner. */
    fun oneCikanlar(adet: Int, tur: Sekme? = null): List<Icerik> {
        val turler = if (tur != null) listOf(tur) else listOf(Sekme.FILM, Sekme.DIZI)
        // Each tab contributes up to SLAYT_KATEGORI categories; the ids are merged into one set.
        val ilkKategoriler = turler.flatMap { kategoriler(it).take(SLAYT_KATEGORI) }
            .map { it.kategori.id }.toSet()
        val tarihli = gorunenler.filter {
            it.kategoriId in ilkKategoriler && it.eklenme != null && !it.logo.isNullOrBlank()
        }
        if (tarihli.isEmpty()) {
            // Tarih verisi yoksa en azından ilk uygun adayı ver.
            val aday = if (tur != null) {
                gorunenler.firstOrNull { it.kategoriId in ilkKategoriler && !it.logo.isNullOrBlank() }
            } else oneCikan(0)
            return listOfNotNull(aday)
        }
        // Sorting first means distinctBy keeps the newest entry for each repeated name.
        return tarihli.sortedByDescending { it.eklenme }.distinctBy { it.ad }.take(adet)
    }

    private companion object {
        const val ARAMA_SINIRI = 300
        /** Ana ekran slaytı havuzu: her sekmenin ilk N kategorisi. */
        const val SLAYT_KATEGORI = 8
        /** Öne çıkan içerik havuzu: her sekmenin ilk N kategorisi. */
        const val ONE_CIKAN_KATEGORI = 3

        /** İçerik olarak oynatılmaması gereken ayraç/etiket kayıtları: "──", "###", "***" gibi
         *  süslerin arasına yazılmış başlıklar. */
        private val AYRAC = Regex("""^\s*[-─#=*_~•]{2,}.*[-─#=*_~•]{2,}\s*$""")
        /**
         * "── Spor ──" or "## Haberler ##" match because each side needs two or more mark
         * characters; "Film - 2" does not.
         */
        fun ayracMi(ad: String): Boolean = AYRAC.matches(ad)
    }
}
