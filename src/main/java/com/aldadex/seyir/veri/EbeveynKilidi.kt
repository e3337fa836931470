package com.aldadex.seyir.veri

/**
 * Ebeveyn kilidi — her profilin içerik politikası.
 *
 *  - Yetişkin içerik için kategori adına bakan küçük bir kural.
 *  - Ebeveyn duvarı = PIN + hız sınırı (denemeler üstel geri çekilme bekler).
 */
object EbeveynKilidi {

    /** PIN uzunluğu. */
    const val PIN_UZUNLUGU = 4

    /** Tanınan yetişkin etiketleri (sadeleştirilmiş kategori adında aranır). */
    private val YETISKIN = Regex(
        "\\bxxx\\b" +
            "|\\badults?\\b" +
            "|\\bporn" +
            "|\\berot" +
            "|\\byetiskin" +
            "|\\+\\s?18\\b|\\b18\\s?\\+",
    )

    /** Bir kategori "18+ olabilir" mi? */
    fun yetiskinMi(kategoriAdi: String): Boolean =
        YETISKIN.containsMatchIn(KatalogFiltresi.sadelestir(kategoriAdi))

    /** Geçerli PIN: [PIN_UZUNLUGU] hane, hepsi rakam. */
    fun gecerliPin(pin: String): Boolean =
        pin.length == PIN_UZUNLUGU && pin.all { it in '0'..'9' }

    /** Verilen PIN ebeveyn PIN'i mi? */
    fun dogruMu(ayar: ProfilAyarlari, pin: String): Boolean =
        ayar.ebeveynPin != null && ayar.ebeveynPin == pin

    /** Profil PIN'i doğru mu? */
    fun profilPinDogruMu(profil: ProfilAyarlari, pin: String): Boolean =
        profil.profilPin != null && profil.profilPin == pin

    /** Kategoriyi kilitle / aç (yeni küme döner). */
    fun kilitDegistir(ayar: ProfilAyarlari, kategoriId: String): ProfilAyarlari {
        // A second call with the same id restores the set, and the passed settings are left
        // unchanged.
        val yeni = if (kategoriId in ayar.kilitliKategoriler) {
            ayar.kilitliKategoriler - kategoriId
        } else {
            ayar.kilitliKategoriler + kategoriId
        }
        return ayar.copy(kilitliKategoriler = yeni)
    }

    /** Yetişkin görünen tüm kategorileri kilitli kümeye ekler. */
    fun yetiskinleriKilitle(ayar: ProfilAyarlari, kategoriler: List<Kategori>): ProfilAyarlari =
        ayar.copy(
            kilitliKategoriler = ayar.kilitliKategoriler +
                kategoriler.filter { yetiskinMi(it.ad) }.map { it.id },
        )

    /** Belirli bir içeriği kilitle / aç (yeni küme döner). */
    fun icerikKilitDegistir(ayar: ProfilAyarlari, anahtar: String): ProfilAyarlari {
        // This is the same toggle as kilitDegistir, for single content keys.
        val yeni = if (anahtar in ayar.kilitliIcerikler) {
            ayar.kilitliIcerikler - anahtar
        } else {
            ayar.kilitliIcerikler + anahtar
        }
        return ayar.copy(kilitliIcerikler = yeni)
    }

    /**
     * Kapı ayarlı mı? Bir PIN yoksa veya hiçbir şey kilitli değilse
     * kapının kendisi de yoktur.
     */
    fun etkin(ayar: ProfilAyarlari): Boolean =
        ayar.ebeveynPin != null &&
            (ayar.kilitliKategoriler.isNotEmpty() || ayar.kilitliIcerikler.isNotEmpty())

    /** Kilidi kapatır: kilitleri boşaltır ve ebeveyn PIN'ini siler. */
    fun kapat(ayar: ProfilAyarlari): ProfilAyarlari =
        ayar.copy(kilitliKategoriler = emptySet(), kilitliIcerikler = emptySet(), ebeveynPin = null)

    /**
     * Bir profilin uygulanacak denetimi: profilin kendi ayarları, üzerine
     * hesap düzeyindeki (sıfır kimlikli kayıttaki) ebeveyn PIN'i.
     */
    fun profilIcin(hesap: Hesap, tumAyarlar: Map<String, ProfilAyarlari>): ProfilAyarlari {
        // A profile with no saved entry falls back to default settings.
        val denetim = tumAyarlar[hesap.id] ?: ProfilAyarlari()
        val pinli = tumAyarlar[HesapDeposu.GENEL]
        // The profile's own parental PIN is always replaced by the shared record's. It becomes
        // null when that record is missing, which makes etkin false.
        return denetim.copy(
            ebeveynPin = pinli?.ebeveynPin,
        )
    }

    // --- Hız sınırı --------------------------------------------------

    private const val SERBEST_DENEME = 5
    private const val ILK_BEKLEME_MS = 30_000L      // 6. denemede 30 sn
    private const val AZAMI_BEKLEME_MS = 15 * 60_000L // ×2'de 15 dk'da durur

    /**
     * [yanlis] art arda yanlış denemeden sonra gereken bekleme (ms).
     *  0–4: serbest · 5:30sn · 6:1dk · 7:2dk … 10:15dk (tavan).
     */
    fun beklemeMs(yanlis: Int): Long {
        // Negative counts also get no wait.
        if (yanlis < SERBEST_DENEME) return 0L
        // Capping the shift at 10 keeps a huge miss count from overflowing the Long, and any kat
        // past 5 already hits the ceiling.
        val kat = (yanlis - SERBEST_DENEME).coerceAtMost(10)
        // The shift doubles the wait per extra miss: 7 wrong gives kat 2, so 30,000 shl 2 =
        // 120,000 ms. From kat 5 (960,000) the 900,000 ceiling applies.
        return (ILK_BEKLEME_MS shl kat).coerceAtMost(AZAMI_BEKLEME_MS)
    }
}
