/*
 * Caches a loaded catalog per account as one JSON file in DosyaDeposu, wrapped with its save time.
 * Reading returns null when the file is missing or fails to decode, and logs a warning in the
 * decode case, so the caller can download the catalog again.
 */
package com.aldadex.seyir.veri

import com.aldadex.seyir.DosyaDeposu
import com.aldadex.seyir.Gunluk
import kotlinx.serialization.json.Json

/**
 * Yüklenen kataloğu saklar; hesap başına bir JSON.
 */
class KatalogOnbellegi(private val depo: DosyaDeposu) {

    /**
     * Extra keys in a stored file are ignored when reading, and default or null values are left
     * out when writing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
        explicitNulls = false
    }

    /** Önbelleği okur; yoksa veya bozuksa null. */
    fun oku(hesapId: String): KayitliKatalog? {
        val metin = depo.oku(dosyaAdi(hesapId)) ?: return null
        return try {
            json.decodeFromString(KayitliKatalog.serializer(), metin)
        } catch (e: Throwable) {
            Gunluk.uyar(ETIKET, "Kayıtlı liste okunamadı, yeniden indirilecek", e)
            null
        }
    }

    /** Kataloğu kayıt zamanıyla birlikte yazar. */
    fun kaydet(hesapId: String, katalog: Katalog, zamanMs: Long) {
        val sargi = KayitliKatalog(katalog, zamanMs)
        depo.yaz(dosyaAdi(hesapId), json.encodeToString(KayitliKatalog.serializer(), sargi))
    }

    fun sil(hesapId: String) {
        depo.sil(dosyaAdi(hesapId))
    }

    /**
     * Only letters, digits and hyphens of the account id are kept, so "ab/12" becomes
     * katalog_ab12.json, and ids that differ only in other characters share one file.
     */
    private fun dosyaAdi(hesapId: String): String =
        "katalog_${hesapId.filter { it.isLetterOrDigit() || it == '-' }}.json"

    private companion object {
        const val ETIKET = "KatalogOnbellegi"
    }
}
