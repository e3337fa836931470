/*
 * LocaApi is a client for a server's /api/v1 endpoints, built around one path: each public method
 * builds a JsonObject body and passes it to gonder, which calls the injected istek function and
 * turns any non-2xx status into OturumDustu or SunucuHatasi. The reply is then read by nesne, coz
 * or okunur, which turn malformed or wrongly typed JSON into BulutHatasi. Calls that carry a
 * session token make a 401 mean the session dropped. sonSurum skips gonder and reports failure as
 * null, and the class holds no mutable state beyond its constructor values and the Json
 * configuration.
 */
package com.aldadex.seyir.bulut

import com.aldadex.seyir.ApiYaniti
import com.aldadex.seyir.apiIstegi
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.YeniSurum
import kotlinx.serialization.KSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Loca sunucusunun `/api/v1` API'si için istemci.
 *
 * Platforma özel HTTP isteği [istek] ile verilir; varsayılanı [apiIstegi].
 */
class LocaApi(
    /** Sunucu kök adresi. */
    private val sunucu: String,
    private val istek: suspend (yontem: String, url: String, govde: String?, token: String?) -> ApiYaniti = ::apiIstegi,
) {
    /**
     * ignoreUnknownKeys lets replies with extra fields still decode into EslestirmeBaslangici,
     * HesapOzeti, SunucuProfili, Izleyen and YeniSurum.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Şemasız, sonunda eğik çizgi olmayan sunucu adresi. */
    val adres: String get() = sunucu.substringAfter("://").trimEnd('/')

    /**
     * No token is sent, so a 401 here becomes a SunucuHatasi carrying the server's message rather
     * than OturumDustu; tokenAl throws BulutHatasi if the reply has no token.
     */
    suspend fun giris(kimlik: String, sifre: String, cihaz: CihazBilgisi): String =
        tokenAl(gonder("POST", "giris", cihazGovdesi(cihaz) {
            put("giris", kimlik); put("sifre", sifre)
        }))

    /**
     * Uses the same path as giris, with the account fields plus the device fields from
     * cihazGovdesi.
     */
    suspend fun kayit(ad: String, kullaniciAdi: String, email: String, sifre: String, cihaz: CihazBilgisi): String =
        tokenAl(gonder("POST", "kayit", cihazGovdesi(cihaz) {
            put("ad", ad); put("kullanici_adi", kullaniciAdi); put("email", email); put("sifre", sifre)
        }))

    /**
     * The body holds only the device fields, and the whole reply is decoded with coz.
     */
    suspend fun eslestirmeBaslat(cihaz: CihazBilgisi): EslestirmeBaslangici =
        coz(EslestirmeBaslangici.serializer(), gonder("POST", "eslestirme", cihazGovdesi(cihaz) { }))

    /**
     * This poll sends no token, so its failures never raise OturumDustu. Example:
     * {"durum":"bekliyor"} gives Bekliyor, {"durum":"onaylandi"} without a token key gives
     * Gecersiz, and any other or absent durum also gives Gecersiz.
     */
    suspend fun eslestirmeDurumu(sorguAnahtari: String): EslestirmeDurumu {
        val nesne = nesne(gonder("POST", "eslestirme/durum", JsonObject(mapOf(
            "sorgu_anahtari" to JsonPrimitive(sorguAnahtari),
        ))))
        // okunur is needed because jsonPrimitive throws IllegalArgumentException when durum or
        // token holds an object or array.
        return okunur { when (nesne["durum"]?.jsonPrimitive?.content) {
            "onaylandi" -> nesne["token"]?.jsonPrimitive?.content
                ?.let { EslestirmeDurumu.Onaylandi(it) } ?: EslestirmeDurumu.Gecersiz
            "bekliyor" -> EslestirmeDurumu.Bekliyor
            else -> EslestirmeDurumu.Gecersiz
        } }
    }

    /**
     * Sent with the approving device's token; the reply's cihaz name is returned, and "TV" is used
     * when that key is absent.
     */
    suspend fun eslestirmeOnayla(token: String, kod: String): String {
        val nesne = nesne(gonder("POST", "eslestirme/onayla", JsonObject(mapOf(
            "kod" to JsonPrimitive(kod),
        )), token))
        return okunur { nesne["cihaz"]?.jsonPrimitive?.content } ?: "TV"
    }

    /**
     * Decoded with coz, so a reply missing required HesapOzeti fields becomes BulutHatasi.
     */
    suspend fun hesap(token: String): HesapOzeti =
        coz(HesapOzeti.serializer(), gonder("GET", "hesap", null, token))

    /**
     * The reply body is ignored; only a non-2xx status, thrown by gonder, signals failure.
     */
    suspend fun cikis(token: String) {
        gonder("POST", "cikis", JsonObject(emptyMap()), token)
    }

    suspend fun cihazKaldir(token: String, cihazId: Long) {
        gonder("DELETE", "cihazlar/$cihazId", null, token)
    }

    /** Web için giriş adresi. */
    suspend fun webGirisBaglantisi(token: String): String =
        okunur { nesne(gonder("POST", "web-giris", JsonObject(emptyMap()), token))["adres"]
            ?.jsonPrimitive?.content }
            ?: throw SunucuHatasi(200, "Sunucu yanıtı anlaşılamadı.")

    // --- Eş zamanlı izleme sayacı ---

    /** İzlemeyi bildirir; aynı profili izleyen diğer cihazları döndürür. */
    suspend fun izlemeBildir(token: String, profilId: String, ad: String, tur: String): List<Izleyen> {
        // The title is cut to its first 200 characters before sending.
        val nesne = nesne(gonder("POST", "izleme", JsonObject(mapOf(
            "profil" to JsonPrimitive(profilId),
            "ad" to JsonPrimitive(ad.take(200)),
            "tur" to JsonPrimitive(tur),
        )), token))
        // A missing digerleri gives an empty list. An element that does not decode as Izleyen
        // throws BulutHatasi.
        return okunur { nesne["digerleri"]?.jsonArray.orEmpty()
            .map { json.decodeFromJsonElement(Izleyen.serializer(), it) } }
    }

    /** İzlemenin bittiğini bildirir. Sunucu yanıtına gerek yok. */
    suspend fun izlemeBitti(token: String) {
        // Only the status matters; a failing status still throws through gonder.
        gonder("DELETE", "izleme", null, token)
    }

    // --- Profil senkronu (hesap başına) ---

    suspend fun profiller(token: String): ProfilListesi {
        val nesne = nesne(gonder("GET", "profiller", null, token))
        // Each profile is decoded and converted on its own, and runCatching drops any that fail,
        // so one bad entry does not lose the list; a missing profiller key gives an empty list.
        val liste = okunur { nesne["profiller"]?.jsonArray }.orEmpty().mapNotNull { oge ->
            runCatching { json.decodeFromJsonElement(SunucuProfili.serializer(), oge).hesap() }.getOrNull()
        }
        // Deleted ids become a set, so duplicates collapse; a non-primitive element throws
        // BulutHatasi through okunur.
        val silinen = okunur { nesne["silinenler"]?.jsonArray.orEmpty()
            .map { it.jsonPrimitive.content }.toSet() }
        return ProfilListesi(liste, silinen)
    }

    /**
     * The profile is stored under its own id, with the name cut to AZAMI_PROFIL_ADI characters,
     * the enums sent by name and sira as its position.
     */
    suspend fun profilKaydet(token: String, hesap: Hesap, sira: Int) {
        gonder("PUT", "profiller/${hesap.id}", JsonObject(mapOf(
            "ad" to JsonPrimitive(hesap.ad.take(AZAMI_PROFIL_ADI)),
            "tur" to JsonPrimitive(hesap.tur.name),
            "sunucu" to JsonPrimitive(hesap.sunucu),
            "kullanici" to JsonPrimitive(hesap.kullanici),
            "sifre" to JsonPrimitive(hesap.sifre),
            "m3u_adresi" to JsonPrimitive(hesap.m3uAdresi),
            "canli_bicim" to JsonPrimitive(hesap.canliBicim.name),
            "sira" to JsonPrimitive(sira),
        )), token)
    }

    /**
     * Only a 404 is swallowed; any other SunucuHatasi is rethrown.
     */
    suspend fun profilSil(token: String, hesapId: String) {
        try {
            gonder("DELETE", "profiller/$hesapId", null, token)
        } catch (e: SunucuHatasi) {
            // Sunucuda zaten yoksa silme amacına ulaşıldı.
            if (e.kod != 404) throw e
        }
    }

    // --- Sürüm denetimi ---

    /**
     * `dosyalar/<dosya>` adresinden yayınlanmış son sürümü okur. Token
     * yollanmaz, 401 “oturum düştü” sayılmaz. Başarısız yanıtta ya da
     * çözülemeyen gövdede null döner.
     */
    suspend fun sonSurum(dosya: String): YeniSurum? {
        val sunucuAdresi = sunucu.trimEnd('/') + "/dosyalar/$dosya"
        // istek is called directly, bypassing gonder's status mapping; a BulutHatasi from it
        // yields null.
        val yanit = try {
            istek("GET", sunucuAdresi, null, null)
        } catch (e: BulutHatasi) {
            return null
        }
        if (yanit.kod !in 200..299) return null

        return runCatching {
            // A body that is not a valid YeniSurum yields null instead of throwing.
            json.decodeFromString<YeniSurum>(yanit.govde)
        }.getOrNull()
    }

    // --- Bulut yedeği ---

    /**
     * Anahtar başına yedek kayıtları. Sunucu boş dizi (`[]`) döndürürse
     * boş harita döner.
     */
    suspend fun senkronOku(token: String, hesapId: String): Map<String, SenkronKaydi> {
        val yanit = gonder("GET", "senkron/$hesapId", null, token)
        // The empty-array check is needed because nesne would throw on an array root.
        if (yanit.govde.trim() == "[]") return emptyMap()
        // Each value must be an object. Example: {"a":{"veri":"x","surum":"7"}} maps "a" to
        // SenkronKaydi("x", 7); a missing veri gives "" and a missing or non-numeric surum gives
        // 0.
        return okunur { nesne(yanit).mapValues { (_, deger) ->
            val kayit = deger.jsonObject
            SenkronKaydi(
                veri = kayit["veri"]?.jsonPrimitive?.content ?: "",
                surum = kayit["surum"]?.jsonPrimitive?.content?.toLongOrNull() ?: 0,
            )
        } }
    }

    suspend fun senkronYaz(
        token: String,
        hesapId: String,
        anahtar: String,
        veri: String,
    ): SenkronYazimi {
        val yanit = nesne(gonder("PUT", "senkron/$hesapId/$anahtar", JsonObject(mapOf(
            "veri" to JsonPrimitive(veri),
        )), token))
        // surum falls back to 0L when absent or non-numeric, and veri stays null when the reply
        // omits it.
        return okunur { SenkronYazimi(
            yanit["surum"]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L,
            yanit["veri"]?.jsonPrimitive?.content,
        ) }
    }

    // --- HTTP sarmalı ---

    private suspend fun gonder(yontem: String, yol: String, govde: JsonObject?, token: String? = null): ApiYaniti {
        val url = sunucu.trimEnd('/') + "/api/v1/" + yol
        val yanit = istek(yontem, url, govde?.toString(), token)
        // The order matters: 2xx passes first, a 401 counts as OturumDustu only with a token, 429
        // gets a fixed message, and everything else is described by hataMesaji.
        return when {
            yanit.kod in 200..299 -> yanit
            // Token gönderilmediği isteklerde 401 doğrulama hatasıdır, oturum değil.
            yanit.kod == 401 && token != null -> throw OturumDustu()
            yanit.kod == 429 -> throw SunucuHatasi(
                yanit.kod,
                "Çok fazla deneme yapıldı. Bir dakika sonra tekrar deneyin.",
            )
            else -> throw SunucuHatasi(yanit.kod, hataMesaji(yanit))
        }
    }

    private fun hataMesaji(yanit: ApiYaniti): String {
        // A body that is not a JSON object gives null here, so the generic messages below are
        // used.
        val nesne = runCatching { json.parseToJsonElement(yanit.govde).jsonObject }.getOrNull()

        // Türkçe hazır mesaj önce gelir.
        nesne?.get("mesaj")?.jsonPrimitive?.content?.let { return it }

        // Doğrulama hatası: errors.<alan>[0].
        nesne?.get("errors")?.jsonObject?.values?.firstOrNull()
            ?.jsonArray?.firstOrNull()?.jsonPrimitive?.content?.let { return it }

        // İstemci (4xx) hatasında sunucunun kendi iletisi gösterilir;
        // 5xx'te genel bir özet gösterilir.
        if (yanit.kod in 400..499) {
            // Example: a 403 with {"message":"Forbidden"} gives "Forbidden (HTTP 403)".
            val mesaj = nesne?.get("message")?.jsonPrimitive?.content
            if (!mesaj.isNullOrBlank()) {
                return "$mesaj (HTTP ${yanit.kod})"
            }
        }
        // A non-2xx code under 400, such as 302, gets the "rejected" text with its code.
        return if (yanit.kod >= 500) {
            "Sunucuda bir sorun oluştu. Biraz sonra tekrar deneyin."
        } else {
            "İstek reddedildi (HTTP ${yanit.kod})."
        }
    }

    private fun tokenAl(yanit: ApiYaniti): String =
        okunur { nesne(yanit)["token"]?.jsonPrimitive?.content }
            ?: throw BulutHatasi("Sunucu yanıtı anlaşılamadı.")

    private fun nesne(yanit: ApiYaniti): JsonObject = try {
        json.parseToJsonElement(yanit.govde).jsonObject
    } catch (e: Throwable) {
        throw BulutHatasi("Sunucu yanıtı anlaşılamadı.", e)
    }

    /** A value of the wrong JSON type inside the object becomes BulutHatasi as well. */
    private inline fun <T> okunur(islem: () -> T): T = try {
        // SerializationException extends IllegalArgumentException, so element decoding failures
        // inside the block are caught here too.
        islem()
    } catch (e: IllegalArgumentException) {
        throw BulutHatasi("Sunucu yanıtı anlaşılamadı.", e)
    }

    /**
     * Any failure, including a missing required field, becomes BulutHatasi with the original cause
     * attached.
     */
    private fun <T> coz(serilestirici: KSerializer<T>, yanit: ApiYaniti): T = try {
        json.decodeFromString(serilestirici, yanit.govde)
    } catch (e: Throwable) {
        throw BulutHatasi("Sunucu yanıtı anlaşılamadı.", e)
    }

    private fun cihazGovdesi(cihaz: CihazBilgisi, ek: JsonObjectBuilder.() -> Unit): JsonObject =
        buildJsonObject {
            // ek runs first, so its keys lead the object; a device key added after it would
            // replace a same-named key.
            ek()
            put("cihaz_adi", JsonPrimitive(cihaz.ad.take(AZAMI_CIHAZ_ADI)))
            put("platform", JsonPrimitive(cihaz.platform))
            put("cihaz_kodu", JsonPrimitive(cihaz.kod))
        }

    private companion object {
        /**
         * Both limits are character counts applied with take before sending.
         */
        const val AZAMI_PROFIL_ADI = 40
        const val AZAMI_CIHAZ_ADI = 60
    }
}
