package com.aldadex.seyir.veri

/**
 * Düz M3U/M3U8 metnini [Katalog]'a çevirir.
 *
 * M3U kataloğunda yapısal kimlik yoktur; öğe kimliği akış adresinin
 * `hashCode` değerinden üretilir, böylece aynı metinden okundukça aynı kalır.
 */
object M3uAyristirici {

    private const val DIGER = "Diğer"

    /** `key="value"` çiftlerini yakalar; değer tırnak içindedir. */
    private val NITELIK = Regex("""([\w-]+)="([^"]*)"""")

    private val FILM_UZANTILARI = setOf("mp4", "mkv", "avi", "mov", "wmv", "m4v")

    /**
     * Metni ayrıştırır. `#EXTM3U` ya da `#EXTINF` satırı olmayan metinde
     * [Katalog.BOS] döner.
     */
    fun ayristir(metin: String): Katalog {
        // A BOM is not whitespace to trim(), so it must be removed here or a leading "#EXTM3U"
        // would not match startsWith.
        val satirlar = metin.removePrefix("\uFEFF") // BOM
            .lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList()

        // The marker may sit on any line, not only the first.
        val m3uMu = satirlar.any { it.startsWith("#EXTM3U") || it.startsWith("#EXTINF") }
        if (!m3uMu) return Katalog.BOS

        val icerikler = mutableListOf<Icerik>()
        // Gruplar ilk görüldükleri sırayla tutulur.
        val grupKimlikleri = LinkedHashMap<String, String>()
        val kullanilanKimlikler = mutableSetOf<String>()
        var bekleyen: String? = null

        for (satir in satirlar) {
            when {
                // A second #EXTINF before any address replaces the first; only the latest one
                // describes the next address.
                satir.startsWith("#EXTINF") -> bekleyen = satir
                satir.startsWith("#") -> Unit // #EXTM3U ve diğer global etiketler
                satir.contains("://") -> {
                    icerikler += icerikUret(
                        extinf = bekleyen,
                        adres = satir,
                        // Kimlik akış adresine bağlıdır: aynı katalogdan yeniden
                        // üretildiğinde aynı kalmalı.
                        kimlik = benzersizKimlik(satir, kullanilanKimlikler),
                        grupKimlikleri = grupKimlikleri,
                    )
                    // Cleared so an info line applies to one address only; an address with no
                    // #EXTINF before it gets its name from the address itself.
                    bekleyen = null
                }
                // URL şeması içermeyen satırlar atlanır.
            }
        }

        val kategoriler = grupKimlikleri.map { (ad, kimlik) -> Kategori(kimlik, ad) }
        return Katalog(kategoriler, icerikler)
    }

    private fun icerikUret(
        extinf: String?,
        adres: String,
        kimlik: String,
        grupKimlikleri: MutableMap<String, String>,
    ): Icerik {
        // Nitelikler yalnızca ad ayırıcısından önceki kısımda aranır.
        val nitelikler = extinf?.let { sat ->
            val ayrac = adAyiriciKonumu(sat)
            // Keys are lowercased; if a key repeats, associate keeps the last value.
            NITELIK.findAll(sat.substring(0, ayrac))
                .associate { it.groupValues[1].lowercase() to it.groupValues[2].trim() }
        }.orEmpty()

        // Ad sırasıyla: ayırıcıdan sonraki metin, tvg-name, adresin son parçası.
        val ad = extinf?.let { sat ->
            sat.substring(adAyiriciKonumu(sat)).removePrefix(",").trim().ifEmpty { null }
        } ?: nitelikler["tvg-name"]?.ifEmpty { null }
            ?: adres.substringAfterLast('/').substringBefore('?')

        val grup = nitelikler["group-title"]?.ifEmpty { null } ?: DIGER
        // The size is read before insertion, so groups get "m0", "m1", … in first-seen order.
        val kategoriKimlik = grupKimlikleri.getOrPut(grup) { "m${grupKimlikleri.size}" }

        return Icerik(
            kimlik,
            ad,
            nitelikler["tvg-logo"]?.ifEmpty { null },
            kategoriKimlik,
            adres,
            when {
                // Checked before filmMi, so ".../series/x.mp4" is DIZI, not FILM.
                adres.contains("/series/") -> IcerikTuru.DIZI
                filmMi(adres) -> IcerikTuru.FILM
                else -> IcerikTuru.CANLI
            },
        )
    }

    /**
     * Adresin `hashCode` değerinden 36 tabanında bir kimlik üretir; çakışmada
     * sonuna "-2", "-3", … eklenerek kullanılmamış ilk aday alınır.
     */
    private fun benzersizKimlik(adres: String, kullanilan: MutableSet<String>): String {
        // toUInt keeps negative hashes free of a minus sign, e.g. -1 becomes 4294967295, which is
        // "1z141z3".
        val taban = adres.hashCode().toUInt().toString(36)
        var aday = taban
        var ek = 2
        // add returns false for a taken id, so repeated addresses in one text become "id", "id-2",
        // "id-3" in reading order.
        while (!kullanilan.add(aday)) aday = "$taban-${ek++}"
        return aday
    }

    /**
     * Bilgi satırında adı ayıran, tırnak dışındaki ilk virgülün konumu;
     * yoksa satır uzunluğu.
     */
    private fun adAyiriciKonumu(satir: String): Int {
        var tirnakIcinde = false
        satir.forEachIndexed { i, c ->
            when {
                // Toggling on quotes keeps a comma inside a value such as group-title="A,B" from
                // splitting off the name.
                c == '"' -> tirnakIcinde = !tirnakIcinde
                c == ',' && !tirnakIcinde -> return i
            }
        }
        return satir.length
    }

    private fun filmMi(adres: String): Boolean {
        if (adres.contains("/movie/")) return true
        // The query is stripped first, so "x.mp4?t=1" gives "mp4"; with no dot the default ""
        // never matches.
        val uzanti = adres.substringBefore('?').substringAfterLast('.', "").lowercase()
        return uzanti in FILM_UZANTILARI
    }
}
