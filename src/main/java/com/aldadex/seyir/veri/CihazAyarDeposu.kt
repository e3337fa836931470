/*
 * Keeps device settings in memory as a StateFlow and writes every change to a JSON file in the
 * given store. Settings are read once at construction, and a missing or undecodable file falls
 * back to default settings.
 */
package com.aldadex.seyir.veri

import com.aldadex.seyir.DosyaDeposu
import com.aldadex.seyir.Gunluk
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

class CihazAyarDeposu(private val depo: DosyaDeposu) {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * oku runs during construction, so depo must already be readable when this object is built.
     */
    private val _ayarlar = MutableStateFlow(oku())
    val ayarlar: StateFlow<CihazAyarlari> = _ayarlar.asStateFlow()

    fun guncelle(degisim: (CihazAyarlari) -> CihazAyarlari) {
        val yeni = degisim(_ayarlar.value)
        _ayarlar.value = yeni
        // The flow is updated before the file is written, so observers see the new value even if
        // writing throws.
        depo.yaz(DOSYA, json.encodeToString(CihazAyarlari.serializer(), yeni))
    }

    private fun oku(): CihazAyarlari {
        val metin = depo.oku(DOSYA) ?: return CihazAyarlari()
        return runCatching { json.decodeFromString(CihazAyarlari.serializer(), metin) }
            .onFailure { Gunluk.uyar("CihazAyarlari", "Okunamadı, varsayılanlar kullanılıyor", it) }
            .getOrNull() ?: CihazAyarlari()
    }

    private companion object {
        const val DOSYA = "cihaz_ayarlari.json"
    }
}
