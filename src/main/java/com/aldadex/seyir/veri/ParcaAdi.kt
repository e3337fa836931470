package com.aldadex.seyir.veri

/**
 * Ses/altyazı parçasının dil kodundan ve etiketinden kısa, anlaşılır bir ad üretir.
 *
 * Etiket bir dilin İngilizce adıyla açılabilir, ardından isteğe bağlı bir nitelik
 * gelebilir ("Turkish (forced)"). Ne dil ne nitelik bulunursa ad "Ses 1"
 * biçiminde üretilir.
 */
object ParcaAdi {

    /** Belirli bir dil anlatmayan, yok sayılan kodlar. */
    private val BELIRSIZ = setOf("und", "mul", "zxx", "mis", "qaa")

    /** ISO 639-2 (üç harf) → ISO 639-1 (iki harf). */
    private val IKI_HARF = mapOf(
        "tur" to "tr", "eng" to "en", "ger" to "de", "deu" to "de",
        "fre" to "fr", "fra" to "fr", "spa" to "es", "ita" to "it",
        "por" to "pt", "rus" to "ru", "ara" to "ar", "per" to "fa",
        "fas" to "fa", "aze" to "az", "kur" to "ku", "dut" to "nl",
        "nld" to "nl", "gre" to "el", "ell" to "el", "pol" to "pl",
        "swe" to "sv", "nor" to "no", "dan" to "da", "fin" to "fi",
        "jpn" to "ja", "kor" to "ko", "chi" to "zh", "zho" to "zh",
        "hin" to "hi", "heb" to "he", "bul" to "bg", "rum" to "ro",
        "ron" to "ro", "hun" to "hu", "cze" to "cs", "ces" to "cs",
        "alb" to "sq", "sqi" to "sq", "srp" to "sr", "hrv" to "hr",
        "bos" to "bs", "ukr" to "uk",
    )

    /** İngilizce dil adı → ISO 639-1. */
    private val INGILIZCE_DIL = mapOf(
        "turkish" to "tr", "english" to "en", "german" to "de",
        "french" to "fr", "spanish" to "es", "italian" to "it",
        "portuguese" to "pt", "russian" to "ru", "arabic" to "ar",
        "persian" to "fa", "farsi" to "fa", "azerbaijani" to "az",
        "kurdish" to "ku", "dutch" to "nl", "greek" to "el",
        "polish" to "pl", "swedish" to "sv", "norwegian" to "no",
        "danish" to "da", "finnish" to "fi", "japanese" to "ja",
        "korean" to "ko", "chinese" to "zh", "hindi" to "hi",
        "hebrew" to "he", "bulgarian" to "bg", "romanian" to "ro",
        "hungarian" to "hu", "czech" to "cs", "albanian" to "sq",
        "serbian" to "sr", "croatian" to "hr", "bosnian" to "bs",
        "ukrainian" to "uk",
    )

    /**
     * Etiketteki bilinen nitelikler — parça adına olduğu gibi konmaz,
     * Türkçe açıklamaya çevrilir. Tanınmayan nitelik olduğu gibi kalır.
     */
    private val NITELIK = mapOf(
        "forced" to "yalnız yabancı konuşmalar",
        "sdh" to "işitme engelliler için",
        "cc" to "işitme engelliler için",
        "commentary" to "yorum",
        "default" to "varsayılan",
        "full" to "tam",
    )

    /**
     * Dil kodunu sadeleştirir; tanınan üç harfli kodları iki harfe çevirir.
     * Boş veya belirsiz değer için null döner.
     */
    fun dilKodu(kod: String?): String? {
        // Lowercases and keeps only the primary subtag, so "pt-BR" becomes "pt" and "EN_us"
        // becomes "en". A value that is empty after that, such as "-x", yields null.
        val sade = kod?.trim()?.lowercase()?.substringBefore('-')?.substringBefore('_')
            ?.takeIf { it.isNotEmpty() } ?: return null
        if (sade in BELIRSIZ) return null
        return IKI_HARF[sade] ?: sade
    }

    /**
     * Başlıktan dili ve ek nitelikleri ayırır. Başlık "Turkish (forced
     * only)" gibi bir dil adıyla açılıyorsa dili oradan alır, parantezi ise
     * `forced only` gibi ek nitelik olarak okur.
     */
    private fun etiketiCoz(etiket: String): Pair<String?, String?> {
        // Only leading letters are read, so "Turkish (forced)" gives "Turkish". A label opening
        // with a digit or bracket yields an empty word that matches no language.
        val ilkKelime = etiket.trim().takeWhile { it.isLetter() }
        val diliOradan = INGILIZCE_DIL[ilkKelime.lowercase()]
        // If no language name is found, the whole label is read as the qualifier.
        val kalan = if (diliOradan != null) etiket.trim().drop(ilkKelime.length) else etiket
        // Baş/son parantez, köşeli ayraç ve tireleri soy: "(forced only)" → "forced only".
        val temiz = kalan.trim().trim('(', ')', '[', ']', '-', ',', ' ').trim()
        // Başlık yalnız dil adından ibaretse artakalan da boş olur; o hâlde nitelik yok.
        val nitelik = temiz.takeIf { it.isNotEmpty() }?.let { NITELIK[it.lowercase()] ?: it }
        // Only exact keys are translated, so "forced only" stays as it is, while "(forced)"
        // becomes its Turkish description.
        return diliOradan to nitelik
    }

    /**
     * Parçaya konacak adı döner.
     *
     * @param dil ISO/IETF dil kodu veya boş.
     * @param etiket parçanın başlığı, örneğin "Turkish (forced only)".
     * @param kanal kanal sayısı; 6 ve üzerinde sondaki yazıya eklenir.
     * @param sira 0 tabanlı sıra, yedek adda "Ses 1" için.
     * @param dilAdi kod → yerel dile göre hazır ad.
     * @param yedekAd başlık da dil de yoksa kullanılacak ad öneki.
     */
    fun olustur(
        dil: String?,
        etiket: String?,
        kanal: Int,
        sira: Int,
        dilAdi: (String) -> String,
        yedekAd: String = "Ses",
    ): String {
        // Etiketten çıkan dili yalnız dil bilgisi gelmediğinde kullanırız; varsa
        // açıkça verilen dil kazanır.
        val (etiketDili, nitelik) = etiket?.trim().takeUnless { it.isNullOrEmpty() }?.let(::etiketiCoz)
            ?: (null to null)
        // The explicit code wins. A language taken from the label is already a two-letter code, so
        // it skips normalisation.
        val kod = dilKodu(dil) ?: etiketDili
        val ad = kod?.let(dilAdi)
        // Nitelik, dil adıyla ya da koduyla aynı şeyi anlatıyorsa iki kez yazılmaz.
        val temel = when {
            // Compares against both the raw and the normalised code, so a label "eng" with dil
            // "eng" yields just the name.
            ad != null && nitelik != null && !ayniSey(nitelik, ad, dil, kod) -> "$ad ($nitelik)"
            ad != null -> ad
            nitelik != null -> nitelik
            else -> "$yedekAd ${sira + 1}"
        }
        // The 8-channel check must come first, or 8 channels would match ">= 6". For example, 6 or
        // 7 channels give " · 5.1" and 2 give nothing.
        val kanalEk = when {
            kanal >= 8 -> " · 7.1"
            kanal >= 6 -> " · 5.1"
            else -> ""
        }
        return temel + kanalEk
    }

    /**
     * Aynı adı taşıyan parçaları "(1)", "(2)" gibi sayılarla ayırır. Tek
     * başına kalan adlara dokunulmaz; yalnız çakışanlar numaralanır.
     */
    fun ayir(adlar: List<String>): List<String> {
        // Names are counted first so that only duplicates get numbers. For example, ["A","A","B"]
        // becomes ["A (1)","A (2)","B"], in the same order and size.
        val adet = adlar.groupingBy { it }.eachCount()
        val gorulen = HashMap<String, Int>()
        return adlar.map { ad ->
            if ((adet[ad] ?: 0) < 2) ad
            else "$ad (${gorulen.merge(ad, 1, Int::plus)!!})"
        }
    }

    /** Etiket, ad veya kodla aynı şeyi anlatıyor mu? */
    private fun ayniSey(etiket: String, dilinAdi: String, hamKod: String?, kod: String?): Boolean {
        val e = etiket.lowercase()
        // kod needs no lowercasing because both of its sources are already lowercase.
        return e == dilinAdi.lowercase() || e == hamKod?.lowercase() || e == kod
    }
}
