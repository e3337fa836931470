package com.aldadex.seyir.veri

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Xtream Codes API yanıtlarını çözer. Ağ isteği yapmaz — saf metin → veri. URL'leri
 * üretmek [XtreamAdresleri]'nin işi; burada yalnızca eşleme var. Bir alan beklenmedik
 * biçimdeyse o öğe atlanır, çökertilmez.
 */
object XtreamAyristirici {

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Giriş yanıtı: user_info içindeki yetki, durum ve bitiş tarihi. */
    fun giris(metin: String): GirisSonucu {
        // Unparsable text or a non-object root falls through to the "unexpected reply" result.
        val kok = coz(metin) as? JsonObject
        val kullanici = kok?.get("user_info") as? JsonObject
            ?: return GirisSonucu(false, null, "Sunucu beklenen yaniti vermedi. Adresi kontrol edin.")
        // Only the text "1" authorises. A numeric 1 also reads as "1", but a JSON true does not.
        val yetkilendirildi = kullanici.metin("auth") == "1"
        val durum = kullanici.metin("status").orEmpty()
        // A missing or non-numeric expiry becomes null, never an error.
        val bitis = kullanici.metin("exp_date")?.toLongOrNull()
        return when {
            !yetkilendirildi -> GirisSonucu(false, bitis, "Kullanıcı adı veya şifre hatalı.")
            // Status is compared without regard to case. An empty status shows as "bilinmiyor".
            !durum.equals("Active", true) -> GirisSonucu(
                false, bitis, "Hesap aktif değil (durum: ${durum.ifEmpty { "bilinmiyor" }}).",
            )
            else -> GirisSonucu(true, bitis, "")
        }
    }

    /** Kategori listesi */
    fun kategoriler(metin: String): List<Kategori> = nesneler(metin).mapNotNull { o ->
        val id = o.metin("category_id") ?: return@mapNotNull null
        // A missing name falls back to the id.
        Kategori(id = id, ad = o.metin("category_name") ?: id)
    }.distinctBy { it.id }

    /** Canlı yayın listesi */
    fun canlilar(
        metin: String,
        adres: XtreamAdresleri,
        bicim: CanliBicim = CanliBicim.TS,
    ): List<Icerik> = nesneler(metin).mapNotNull { o ->
        val id = o.metin("stream_id") ?: return@mapNotNull null
        // The fallback is HLS when the main format is TS, and TS otherwise.
        val yedek = if (bicim == CanliBicim.TS) CanliBicim.HLS else CanliBicim.TS
        Icerik(
            id = id,
            ad = o.metin("name") ?: id,
            logo = o.metin("stream_icon")?.ifBlank { null },
            kategoriId = o.metin("category_id").orEmpty(),
            akisAdresi = adres.canli(id, bicim.uzanti),
            tur = IcerikTuru.CANLI,
            yedekAdres = adres.canli(id, yedek.uzanti),
            // Anahtar hiç dönmüyorsa EPG var sayılır
            epgYok = if (o.containsKey("epg_channel_id")) o.metin("epg_channel_id").isNullOrBlank() else false,
            arsivGun = if (o.metin("tv_archive") == "1") {
                // Archive days are clamped to 0..30. A missing or non-numeric duration gives 0.
                o.metin("tv_archive_duration")?.toIntOrNull()?.coerceIn(0, 30) ?: 0
            } else {
                0
            },
        )
    }.distinctBy { it.id }

    /** Film listesi */
    fun filmler(metin: String, adres: XtreamAdresleri): List<Icerik> = nesneler(metin).mapNotNull { o ->
        val id = o.metin("stream_id") ?: return@mapNotNull null
        // A blank or missing extension falls back to "mp4".
        val uzanti = o.metin("container_extension")?.ifBlank { null } ?: "mp4"
        Icerik(
            id = id,
            ad = o.metin("name") ?: id,
            logo = o.metin("stream_icon")?.ifBlank { null },
            kategoriId = o.metin("category_id").orEmpty(),
            akisAdresi = adres.film(id, uzanti),
            tur = IcerikTuru.FILM,
            eklenme = o.metin("added")?.toLongOrNull()?.takeIf { it > 0 },
        )
    }.distinctBy { it.id }

    /** Dizi listesi — seriler, içerik olarak. */
    fun diziler(metin: String): List<Icerik> = nesneler(metin).mapNotNull { o ->
        val id = o.metin("series_id") ?: return@mapNotNull null
        Icerik(
            id = id,
            ad = o.metin("name") ?: id,
            logo = o.metin("cover")?.ifBlank { null },
            kategoriId = o.metin("category_id").orEmpty(),
            // Dizinin kendisinin oynatma adresi yok — bölümleri var; boş bırakılır.
            akisAdresi = "",
            tur = IcerikTuru.DIZI,
            eklenme = o.metin("last_modified")?.toLongOrNull()?.takeIf { it > 0 },
        )
    }.distinctBy { it.id }

    /**
     * Dizi detayı → sezonlar + künye.
     * [episodes] `{"1": [...], "2": [...]}` nesnesi ya da dizi olabilir; ikisi de okunur.
     * Bölüm adresleri bölüm uzantısından (container_extension) üretilir.
     */
    fun diziDetayi(metin: String, adres: XtreamAdresleri): DiziDetayi {
        // Unparsable input or a non-object root gives an empty detail with no seasons.
        val kok = coz(metin) as? JsonObject ?: return DiziDetayi(null, emptyList())
        val kunyeYeri = (kok["info"] as? JsonObject)?.let { kunye(it) } ?: Kunye()
        val ozet = kunyeYeri.ozet
        // The season field of a group's first episode that has one.
        fun sezonAlani(dizi: JsonArray) = dizi.filterIsInstance<JsonObject>().firstNotNullOfOrNull { it.metin("season")?.toIntOrNull() }
        val gruplar: List<Pair<Int?, JsonArray>> = when (val bolumler = kok["episodes"]) {
            is JsonObject -> bolumler.mapNotNull { (no, deger) ->
                (deger as? JsonArray)?.let { no.toIntOrNull() to it }
            }
            is JsonArray -> bolumler.mapIndexedNotNull { i, deger ->
                (deger as? JsonArray)?.let { (sezonAlani(it) ?: (i + 1)) to it }
            }
            else -> emptyList()
        }
        // Array-form groups take their episodes' season field, else their position (1, 2, ...).
        // An object key that is not an integer also falls back to the season field below.
        val sezonlar = gruplar.mapNotNull { (anahtarNo, dizi) ->
            val liste = dizi.filterIsInstance<JsonObject>().mapNotNull { bolumOku(it, adres) }
                .distinctBy { it.id }.sortedBy { it.no }
            // A group with no readable episodes is dropped, not kept as an empty season.
            if (liste.isEmpty()) {
                null
            } else {
                // Sezon no: anahtar sayı değilse bölümlerdeki season alanına düşülür
                val sezonNo = anahtarNo
                    ?: sezonAlani(dizi)
                    ?: 0
                Sezon(sezonNo, liste)
            }
        }.sortedBy { it.no }
        return DiziDetayi(ozet = ozet, sezonlar = sezonlar, kunye = kunyeYeri)
    }

    /**
     * An episode without an id is skipped. A missing episode number becomes 0, which gives the
     * title "0. Bölüm".
     */
    private fun bolumOku(bolum: JsonObject, adres: XtreamAdresleri): Bolum? {
        val id = bolum.metin("id") ?: return null
        val no = bolum.metin("episode_num")?.toIntOrNull() ?: 0
        val uzanti = bolum.metin("container_extension")?.ifBlank { null } ?: "mp4"
        val bilgi = bolum["info"] as? JsonObject
        return Bolum(
            id = id,
            no = no,
            ad = bolum.metin("title")?.ifBlank { null } ?: "$no. Bölüm",
            akisAdresi = adres.bolum(id, uzanti),
            sure = bilgi?.metin("duration")?.ifBlank { null },
        )
    }

    /** Film künyesi; info yoksa boş künye. */
    fun filmKunyesi(metin: String): Kunye =
        ((coz(metin) as? JsonObject)?.get("info") as? JsonObject)?.let { kunye(it) }
            ?: Kunye()

    private fun kunye(o: JsonObject): Kunye = Kunye(
        ozet = o.ilkDolu("plot", "description")?.let { OZET_BASLIGI.replace(it, "").trim() }?.ifEmpty { null },
        turler = o.ilkDolu("genre"),
        yonetmen = o.ilkDolu("director"),
        oyuncular = o.ilkDolu("cast", "actors"),
        yil = o.ilkDolu("releasedate", "release_date", "releaseDate")
            ?.let { YIL.find(it)?.value },
        // duration_secs sayısı; yoksa "1:45:30" metnine, o da yoksa episode_run_time'a düşülür
        sure = sure(o),
        // Virgüllü gelirse de okunur
        puan = o.ilkDolu("rating")?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it > 0.0 }
            ?.let { puanMetni(it) },
        // Dizi gelirse ilk dolu öğe, tek değer gelirse kendisi
        arkaPlan = (o["backdrop_path"] as? JsonArray)?.firstNotNullOfOrNull {
            (it as? JsonPrimitive)?.content?.ifBlank { null }
        }
            ?: (o["backdrop_path"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.ifBlank { null },
        fragman = o.ilkDolu("youtube_trailer"),
    )

    /** Süre: duration_secs (saniye), "1:28:01" biçimli duration ya da episode_run_time (dakika) → "x sa y dk". */
    private fun sure(o: JsonObject): String? {
        // A "duration" text counts only with exactly three numeric parts. "1:28:01" gives 3600 +
        // 1680 + 1 = 5281 s, while "45:00" is skipped. episode_run_time is in minutes, so 42 gives
        // 2520 s.
        val saniye = o.ilkDolu("duration_secs")?.toLongOrNull()
            ?: o.ilkDolu("duration")?.split(':')?.takeIf { it.size == 3 }
                ?.mapNotNull { it.toLongOrNull() }?.takeIf { it.size == 3 }
                ?.let { (s, d, sn) -> s * 3600 + d * 60 + sn }
            ?: o.ilkDolu("episode_run_time")?.toLongOrNull()?.times(60)
        // Whole minutes, truncated: 5281 s gives 88, shown as "1 sa 28 dk". Anything under 60 s
        // becomes 0 and returns null.
        val dakika = (saniye ?: return null) / 60
        if (dakika <= 0) return null
        return if (dakika >= 60) "${dakika / 60} sa ${dakika % 60} dk" else "$dakika dk"
    }

    /** 3.099 → "3,1" (tek ondalık, virgül ayraçlı) */
    private fun puanMetni(puan: Double): String {
        // Rounds to one decimal with integer math, so 3.099 gives 30.99, rounded to 31, then
        // "3,1". Ratings of zero or less never get here.
        val onda = kotlin.math.round(puan * 10).toLong()
        return "${onda / 10},${onda % 10}"
    }

    /** Verilen anahtarlardan ilk boş olmayan metin alanı. */
    private fun JsonObject.ilkDolu(vararg anahtarlar: String): String? =
        anahtarlar.firstNotNullOfOrNull { metin(it)?.trim()?.ifEmpty { null } }

    // ---- yardımcılar -------------------------------------------------------

    private fun coz(metin: String): JsonElement? = runCatching { json.parseToJsonElement(metin) }.getOrNull()

    /**
     * Unparsable or non-array input yields an empty list. Non-object elements are skipped.
     */
    private fun nesneler(metin: String): List<JsonObject> =
        (coz(metin) as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()

    /** Alanı metin olarak oku: string de olsa sayı da gelse. */
    private fun JsonObject.metin(anahtar: String): String? {
        val deger = this[anahtar] as? JsonPrimitive ?: return null
        // JsonNull is itself a JsonPrimitive, and its content is the text "null", so it has to be
        // excluded here.
        return if (deger is JsonNull) null else deger.content
    }

    /**
     * Takes the first year from 1900 to 2099 anywhere in the text, so "2019-05-01" gives "2019".
     */
    private val YIL = Regex("(19|20)[0-9]{2}")
    // Özetin başındaki "Özet:" / "Plot\n" gibi başlık
    private val OZET_BASLIGI = Regex(
        "^(Özet|Ozet|Konu|Plot|Overview)\\s*[:\\n]\\s*",
        RegexOption.IGNORE_CASE,
    )
}
