package com.aldadex.seyir.veri

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Xtream'in yayın akışı ("epg_listings") yanıtını programlara çeviren
 * çözücü. JSON'u kotlinx.serialization'ın Json'ıyla ayrıştırıyoruz. Bozuk
 * satırları geç, yanlışı yayma.
 *
 * Başlık ve açıklama Base64'lenmiş olabildiği için çözmeyi deniyoruz, işe
 * yaramıyorsa elimizdeki metin zaten düz metindir. Bitiş zamanı
 * "stop_timestamp" yoksa "end_timestamp" alanından okunur.
 */
object YayinAkisi {

    /**
     * Unknown keys are ignored and lenient parsing is on, so fields outside the schema do not fail
     * the whole response.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Needs at least one character and no spaces, but a plain word of letters also matches. For
     * that case coz keeps the original text when the decoded bytes are not valid UTF-8 or hold
     * control characters.
     */
    private val BASE64 = Regex("^[A-Za-z0-9+/]+={0,2}$")

    /** Ham yanıttan başlangıca göre sıralanmış, başlığı olan programlar. */
    fun ayristir(metin: String): List<Program> {
        // Unparseable input or a root that is not an object gives an empty list, not an exception.
        val kok = runCatching { json.parseToJsonElement(metin) }.getOrNull() as? JsonObject ?: return emptyList()
        val liste = kok["epg_listings"] as? JsonArray ?: return emptyList()
        // distinctBy keeps the first entry in response order for each start time, and it runs
        // before sorting.
        return liste.mapNotNull { (it as? JsonObject)?.let(::program) }
            .filter { it.bitisSn > it.baslangicSn }
            .distinctBy { it.baslangicSn }
            .sortedBy { it.baslangicSn }
    }

    /** [şimdi, sonraki] çiftini verir; sonraki yoksa null. */
    fun simdiSonra(programlar: List<Program>, simdiSn: Long): SimdiSonra {
        // Depends on the list being sorted by start, as ayristir returns it, so i + 1 is the next
        // programme.
        val i = programlar.indexOfFirst { it.suruyorMu(simdiSn) }
        return if (i >= 0) SimdiSonra(programlar[i], programlar.getOrNull(i + 1))
        else SimdiSonra(null, programlar.firstOrNull { it.baslangicSn > simdiSn })
    }

    /** Henüz bitmemiş programlar; bitmişleri atar. */
    fun gelecek(programlar: List<Program>, simdiSn: Long): List<Program> =
        programlar.filter { it.bitisSn > simdiSn }

    /**
     * GEÇMİŞ olanlar: bitmiş, arşivi olan ve sunucu saatiyle başlangıcı bilinen
     * programlar; en yeniden eskiye.
     */
    fun gecmis(programlar: List<Program>, simdiSn: Long): List<Program> =
        programlar
            .filter { it.bitisSn <= simdiSn && it.arsivVar && it.sunucuBaslangic != null }
            .sortedByDescending { it.baslangicSn }

    /** "GGGG-AA-GG SS:dd" → arşiv URL'indeki "GGGG-AA-GG:SS-dd". */
    fun arsivZamani(sunucuBaslangic: String): String {
        // Safe only for values that passed SUNUCU_SAATI, which guarantees one space and "HH:mm".
        // With no space, this destructuring throws.
        val (tarih, saat) = sunucuBaslangic.split(' ')
        val dakika = saat.substring(0, 5) // "SS:dd", saniyeyi at
        return "$tarih:${dakika.replace(':', '-')}"
    }

    private fun program(o: JsonObject): Program? {
        // A missing, non-numeric, zero or negative timestamp drops the programme.
        val baslangic = sayi(o, "start_timestamp") ?: return null
        val bitis = sayi(o, "stop_timestamp") ?: sayi(o, "end_timestamp") ?: return null
        // A title that is blank after decoding drops the whole programme. A blank description only
        // becomes null.
        val baslik = coz(metin(o, "title"))?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val aciklama = coz(metin(o, "description"))?.trim()?.takeIf { it.isNotEmpty() }
        // Arşiv: yalnız gerçek "1"; başlangıç sunucu saatinde "Yıl-Ay-Gün SS:dd(:ss)".
        val arsivVar = metin(o, "has_archive") == "1"
        // Values in another format become null, which keeps the programme out of gecmis.
        val sunucuBaslangic = metin(o, "start")?.trim()?.takeIf { SUNUCU_SAATI.matches(it) }
        return Program(baslik, aciklama, baslangic, bitis, arsivVar, sunucuBaslangic)
    }

    private val SUNUCU_SAATI = Regex("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?$")

    /**
     * JsonNull is itself a JsonPrimitive, hence the extra check. A numeric 1 also has content "1".
     */
    private fun metin(o: JsonObject, anahtar: String): String? =
        (o[anahtar] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    private fun sayi(o: JsonObject, anahtar: String): Long? =
        metin(o, anahtar)?.trim()?.toLongOrNull()?.takeIf { it > 0L }

    /**
     * Base64 gibi görünüyorsa çözmeyi dener; çözülemezse metni aynen döndürür.
     * Bazı sağlayıcılar başlığı düz veriyor, bazıları Base64'lenmiş. Boş ya da
     * yalnız boşluktan oluşan metin için null döner.
     */
    @OptIn(ExperimentalEncodingApi::class)
    private fun coz(deger: String?): String? {
        if (deger == null || deger.isBlank()) return null
        if (!deger.matches(BASE64)) return deger
        return runCatching {
            Base64.decode(deger).decodeToString(throwOnInvalidSequence = true)
                .also { c -> require(c.none { it.isISOControl() && !it.isWhitespace() }) }
        }.getOrDefault(deger) // tesadüfen Base64'ümsü bir düz metin; aynen bırak
    }
}
