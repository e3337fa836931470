/*
 * Downloads text and calls a JSON API off the main thread, turning failures into messages for the
 * user. metinIndir goes through GuvenliAg's OkHttp client and raises KatalogHatasi, asking
 * GuvenliAg whether the system blocks the host to choose the connection message. apiIstegi uses
 * HttpURLConnection and raises BulutHatasi. The setters write GuvenliAg's shared flags, and the
 * last two functions format times and language names.
 */
package com.aldadex.seyir

import com.aldadex.seyir.ag.GuvenliAg
import com.aldadex.seyir.veri.KatalogHatasi
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

// JVM için geçerli gerçeklemeler.
private const val KULLANICI_ARACISI = "Loca/0.1"

/** Günlükte kaynağı belli etsin diye etiket. */
private const val ETIKET = "Ag"

/**
 * Returns the response body as text, or an empty string when there is no body; only 2xx responses
 * are accepted.
 */
suspend fun metinIndir(adres: String): String {
    return withContext(Dispatchers.IO) {
        val url = adres.toHttpUrlOrNull()
            ?: throw KatalogHatasi("Adres geçersiz. http:// veya https:// ile başlayan bir adres girin.")
        val istek = Request.Builder().url(url).header("User-Agent", KULLANICI_ARACISI).build()
        try {
            GuvenliAg.istemci.newCall(istek).execute().use { yanit ->
                if (!yanit.isSuccessful) {
                    throw KatalogHatasi("Sunucu hata döndürdü (HTTP ${yanit.code}).")
                }
                yanit.body?.string().orEmpty()
            }
        } catch (e: IOException) {
            // Only the part before '?' is logged, so query parameters stay out of the log.
            Gunluk.uyar(ETIKET, "İndirme başarısız: ${adres.substringBefore('?')}", e)
            throw KatalogHatasi(baglantiHatasi(url.host), e)
        }
    }
}

/**
 * Bağlantı başarısızlığının nedenini söyler. Sistem bu alan adını engelliyorsa ve Güvenli DNS
 * kapalıysa kullanıcıyı Ayarlar'a yönlendirir.
 */
private fun baglantiHatasi(alan: String): String = when {
    // Branch order matters: a blocked host with Secure DNS off suggests turning it on, while a
    // blocked host with it already on means the DNS route failed too.
    GuvenliAg.cozucu.sistemEngelliyor(alan) && !GuvenliAg.acik ->
        "İnternet sağlayıcınız bu IPTV sunucusunu engelliyor. Ayarlar'dan \"Güvenli DNS\"i açın."
    GuvenliAg.cozucu.sistemEngelliyor(alan) ->
        "İnternet sağlayıcınız bu IPTV sunucusunu engelliyor ve güvenli DNS'e de ulaşılamadı. " +
            "İnternet bağlantınızı kontrol edin."
    else -> "Sunucuya ulaşılamadı. İnternet bağlantısını ve adresi kontrol edin."
}

/** İndirmenin Güvenli DNS'i kullanıp kullanmayacağı. */
fun guvenliDnsAyarla(acik: Boolean) {
    GuvenliAg.acik = acik
}

/** Kullanıcı aracısını ayarlar; boş ya da yalnız boşluktan oluşan değer null olarak geçer. */
fun kullaniciAracisiAyarla(deger: String?) {
    GuvenliAg.kullaniciAracisi = deger?.trim()?.takeIf { it.isNotEmpty() }
}

suspend fun apiIstegi(
    yontem: String,
    adres: String,
    govde: String?,
    token: String?
): ApiYaniti = withContext(Dispatchers.IO) {
    // Malformed addresses and non-HTTP schemes both end up here; a file: URL, for example, fails
    // the HttpURLConnection cast.
    val baglanti = try {
        (URI(adres).toURL().openConnection() as HttpURLConnection)
    } catch (e: Exception) {
        throw com.aldadex.seyir.bulut.BulutHatasi("Sunucu adresi geçersiz.", e)
    }
    try {
        baglanti.requestMethod = yontem
        baglanti.connectTimeout = API_ZAMAN_ASIMI_MS
        baglanti.readTimeout = API_ZAMAN_ASIMI_MS
        baglanti.setRequestProperty("Accept", "application/json")
        baglanti.setRequestProperty("User-Agent", KULLANICI_ARACISI)
        if (token != null) baglanti.setRequestProperty("Authorization", "Bearer $token")
        if (govde != null) {
            baglanti.doOutput = true
            baglanti.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            baglanti.outputStream.use { it.write(govde.toByteArray(Charsets.UTF_8)) }
        }
        // Error statuses are returned, not thrown, so callers must check the code.
        val kod = baglanti.responseCode
        // For codes of 400 and up, inputStream throws, so errorStream is read instead; it may be
        // null, which yields empty text.
        val akis = if (kod >= 400) baglanti.errorStream else baglanti.inputStream
        val metin = akis?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        ApiYaniti(kod, metin)
    } catch (e: IOException) {
        Gunluk.uyar(ETIKET, "Loca sunucusu: $yontem ${adres.substringBefore('?')} başarısız", e)
        throw com.aldadex.seyir.bulut.BulutHatasi(
            "Loca sunucusuna ulaşılamadı. İnternet bağlantınızı kontrol edin.",
            e
        )
    } finally {
        // Runs whether the request returns or throws.
        baglanti.disconnect()
    }
}

/**
 * Seconds are multiplied by 1000 for Date; 3600 gives 01:00 when the default time zone is UTC.
 */
fun saatMetni(epochSn: Long): String =
    SimpleDateFormat("HH:mm", Locale.ROOT).format(Date(epochSn * 1000L))

fun dilAdiTurkce(kod: String): String? {
    val turkce = Locale.forLanguageTag("tr")
    // Java returns the code itself when it has no name for the language, so that case, like a
    // blank name, returns null.
    val ad = Locale.forLanguageTag(kod).getDisplayLanguage(turkce)
    return ad.ifBlank { null }
        ?.takeIf { !it.equals(kod, ignoreCase = true) }
        ?.replaceFirstChar { it.titlecase(turkce) }
}

/**
 * Used for both the connect and the read timeout.
 */
private const val API_ZAMAN_ASIMI_MS = 15_000
