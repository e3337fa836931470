package com.aldadex.seyir.veri

/**
 * İzleme geçmişini yönetir. Saf mantık; depolama burada yapılmaz.
 *
 * - **En son:** içerik başına tek (en güncel) kayıt.
 * - **Devam et:** yalnız yarım kalanlar, kart anahtarı başına en son kayıt.
 * - **İzlediklerim:** izlenme oranlarından türetilen liste ([izlenmeOranlari]).
 * - **Birleştirme:** yerel + bulut kayıtları içerik başına en güncel olana iner.
 */
object IzlemeGecmisi {

    /** Bu süreden önce kalınan kayıt başlanmış sayılmaz; bu oran ve üstü bitmiş sayılır. */
    private const val BASLAMIS_MS = 60_000L
    private const val BITMIS_ORANI = 0.9f

    /** Yerel + bulut geçmişinin ortak üst sınırı. */
    const val AZAMI_KAYIT = 50

    /**
     * İçeriğin eski kaydını temizler, yeni kaydı listenin başına koyar,
     * üst sınırla budar. Canlı yayınlar hiç eklenmez.
     */
    fun ekle(gecmis: List<IzlemeKaydi>, kayit: IzlemeKaydi): List<IzlemeKaydi> {
        // Live streams have nothing to resume, so the history is returned unchanged.
        if (kayit.icerik.tur == IcerikTuru.CANLI) return gecmis
        val anahtar = favoriAnahtari(kayit.icerik)
        // Putting the new entry first keeps the list ordered newest first.
        return (listOf(kayit) + gecmis.filterNot { favoriAnahtari(it.icerik) == anahtar })
            .take(AZAMI_KAYIT)
    }

    /**
     * Yerel ve buluttaki geçmişi birleştirir. Her içeriğin en güncel kaydı geçer;
     * zamanlar eşitse kaldırılmış kayıt üstün gelir. Sonuç en yeniden eskiye
     * sıralanıp üst sınırla budanır.
     */
    fun birlestir(yerel: List<IzlemeKaydi>, gelen: List<IzlemeKaydi>): List<IzlemeKaydi> =
        (yerel + gelen)
            .groupBy { favoriAnahtari(it.icerik) }
            .values
            .map { kayitlar ->
                kayitlar.maxWith(compareBy<IzlemeKaydi> { it.zamanMs }.thenBy { it.kaldirildi })
            }
            .sortedByDescending { it.zamanMs }
            .take(AZAMI_KAYIT)

    /**
     * "Devam et" rafının içeriği: kart anahtarı başına (dizide dizi, filmde
     * içerik) yalnız en son kayıt kalır, yarım kalmamışlar atılır.
     *
     * @param simdiMs verilirse, [RAF_OMRU_MS]'den eski kayıtlar raftan düşer.
     *   Null ise yaş sınırı uygulanmaz.
     */
    fun devamEdilecekler(gecmis: List<IzlemeKaydi>, simdiMs: Long? = null): List<IzlemeKaydi> =
        gecmis
            .sortedByDescending { it.zamanMs }
            .distinctBy { kartAnahtari(it.icerik) }
            .filter {
                // Filtering after distinctBy means a finished or removed newest episode hides its
                // series card, and an older half-watched episode does not come back. The age limit
                // is inclusive, so an entry exactly 30 days old still shows.
                yarimMi(it) && (simdiMs == null || simdiMs - it.zamanMs <= RAF_OMRU_MS)
            }

    /**
     * "Devam et" rafından çıkarma: karta ait en güncel kayıt, zamanı [simdiMs]
     * yapılıp kaldırılmış olarak işaretlenir ve başa konur. Karta ait kayıt
     * yoksa geçmiş olduğu gibi döner.
     */
    fun kaldir(gecmis: List<IzlemeKaydi>, icerik: Icerik, simdiMs: Long): List<IzlemeKaydi> {
        val anahtar = kartAnahtari(icerik)
        val kaydi = gecmis.filter { kartAnahtari(it.icerik) == anahtar }.maxByOrNull { it.zamanMs }
            ?: return gecmis
        // The copy gets the current time so it counts as newest. In birlestir it beats older
        // copies from either side, and in devamEdilecekler it hides the whole card because yarimMi
        // rejects removed entries.
        return ekle(gecmis, kaydi.copy(zamanMs = simdiMs, kaldirildi = true))
    }

    /** Rafın yinelenen-silme anahtarı: dizi kartı dizi başına teke iner. */
    private fun kartAnahtari(icerik: Icerik): String =
        icerik.diziId?.let { "dizi:$it" } ?: favoriAnahtari(icerik)

    /**
     * İçeriğin en son kaldığı konum. İçeriğe ait kayıt yoksa ya da kayıt
     * yarım kalmış sayılmıyorsa 0 (baştan başlat).
     */
    fun kaldigiYer(gecmis: List<IzlemeKaydi>, icerik: Icerik): Long {
        val anahtar = favoriAnahtari(icerik)
        // firstOrNull gets the newest entry only because ekle and birlestir keep the list ordered
        // newest first.
        val kayit = gecmis.firstOrNull { favoriAnahtari(it.icerik) == anahtar } ?: return 0L
        return if (yarimMi(kayit)) kayit.konumMs else 0L
    }

    /**
     * "İzlediklerim" rafının verisi: içerik kimliği → izlenme oranı. Tam
     * izlenmiş içerikler 1.0 ile gelir; yarım kalmışlar gerçek oranıyla.
     * [BASLAMIS_MS] altında kalınanlar başlanmış sayılmaz. Her içeriğin yalnız
     * en güncel kaydı geçer.
     */
    fun izlenmeOranlari(gecmis: List<IzlemeKaydi>): Map<String, Float> =
        gecmis
            .sortedByDescending { it.zamanMs }
            .distinctBy { it.icerik.id }
            .mapNotNull { k ->
                when {
                    // Entries without a known duration are skipped before their ratio is read.
                    k.sureMs <= 0 -> null
                    k.oran >= BITMIS_ORANI -> k.icerik.id to 1f
                    // A position under 60 s gives no entry, so 45_000 ms at ratio 0.5 is left out.
                    k.konumMs >= BASLAMIS_MS -> k.icerik.id to k.oran
                    else -> null
                }
            }
            .toMap()

    /** Kaldırılmamış, başlanmış (ya da sıradaki) ve bitmemiş mi. */
    private fun yarimMi(k: IzlemeKaydi): Boolean =
        !k.kaldirildi
            && k.sureMs > 0
            && (k.konumMs >= BASLAMIS_MS || k.siradaki) // bkz. IzlemeKaydi.siradaki
            && k.oran < BITMIS_ORANI

    /** "Devam et" rafında bir kaydın kalabileceği en uzun süre (30 gün). */
    private const val RAF_OMRU_MS = 30L * 24 * 60 * 60 * 1000
}
