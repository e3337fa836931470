/*
 * Keeps a profile list and three per-profile maps (favorite key sets, settings, watch history) in
 * state flows, each loaded from its own JSON file when the object is built and exposed read-only.
 * Every change builds a new collection, assigns it to the flow and then rewrites that flow's file
 * through the injected store. Replacing the profile set prunes the per-profile maps to the
 * surviving ids and rewrites all four files. The sync methods export one profile's favorites,
 * history or settings as raw JSON and import them back, merging history rather than overwriting
 * it.
 */
package com.aldadex.seyir.veri

import com.aldadex.seyir.DosyaDeposu
import com.aldadex.seyir.Gunluk
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Profiller, favoriler, profil bazli ayarlar ve izleme gecmisi diske yazilir.
 *
 * `favoriler` JSON'u `{hesapId:[anahtar, ...]}` olarak serilestirir.
 */
class HesapDeposu(private val depo: DosyaDeposu) {

    private val hesapDosyasi = "hesaplar.json"
    private val favoriDosyasi = "favoriler.json"
    /**
     * With unknown keys ignored, files holding extra fields still decode. Any other decode failure
     * goes to the backup path in oku.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val favoriSerilestirici = MapSerializer(String.serializer(), SetSerializer(String.serializer()))
    private val ayarDosyasi = "ayarlar.json"
    private val ayarSerilestirici = MapSerializer(String.serializer(), ProfilAyarlari.serializer())
    private val gecmisDosyasi = "gecmis.json"
    private val gecmisSerilestirici = MapSerializer(String.serializer(), ListSerializer(IzlemeKaydi.serializer()))

    /**
     * Property initializers run top to bottom, so these flows must stay below the file names, json
     * and serializers that oku reads here. A missing or unreadable file starts as an empty
     * collection.
     */
    private val _hesaplar = MutableStateFlow(
        oku(hesapDosyasi, ListSerializer(Hesap.serializer())) ?: emptyList(),
    )
    val hesaplar: StateFlow<List<Hesap>> = _hesaplar.asStateFlow()

    private val _favoriler = MutableStateFlow(
        oku(favoriDosyasi, favoriSerilestirici) ?: emptyMap(),
    )
    val favoriler: StateFlow<Map<String, Set<String>>> = _favoriler.asStateFlow()

    private val _ayarlar = MutableStateFlow(
        oku(ayarDosyasi, ayarSerilestirici) ?: emptyMap(),
    )
    val ayarlar: StateFlow<Map<String, ProfilAyarlari>> = _ayarlar.asStateFlow()

    private val _gecmis = MutableStateFlow(
        oku(gecmisDosyasi, gecmisSerilestirici) ?: emptyMap(),
    )
    val gecmis: StateFlow<Map<String, List<IzlemeKaydi>>> = _gecmis.asStateFlow()

    /** Ekleme ya da güncelleme; aynı id yeniden yazılır. */
    fun kaydet(hesap: Hesap) {
        val mevcut = _hesaplar.value
        // An existing id is replaced in place and a new id is appended, so order is kept. With ids
        // [a, b], saving b gives [a, b'] and saving c gives [a, b, c]. Only the profile file is
        // rewritten.
        val yeni = if (mevcut.any { it.id == hesap.id }) {
            mevcut.map { if (it.id == hesap.id) hesap else it }
        } else {
            mevcut + hesap
        }
        _hesaplar.value = yeni
        yaz(hesapDosyasi, json.encodeToString(ListSerializer(Hesap.serializer()), yeni))
    }

    /** Profil silinince favorileri, ayarlari ve izleme gecmisi de gider. */
    fun sil(hesapId: String) = hesaplariDegistir(_hesaplar.value.filterNot { it.id == hesapId })

    /** Dört veriyi diske yazar. */
    private fun hepsiniYaz() {
        yaz(hesapDosyasi, json.encodeToString(ListSerializer(Hesap.serializer()), _hesaplar.value))
        yaz(favoriDosyasi, json.encodeToString(favoriSerilestirici, _favoriler.value))
        yaz(ayarDosyasi, json.encodeToString(ayarSerilestirici, _ayarlar.value))
        yaz(gecmisDosyasi, json.encodeToString(gecmisSerilestirici, _gecmis.value))
    }

    /**
     * Profil kumesini tumuyle degistirir. Listede olmayan profilin favori, ayar ve
     * izleme kaydi da silinir; genelKalsin ise GENEL profilin verisi korunur.
     */
    fun hesaplariDegistir(yeni: List<Hesap>, genelKalsin: Boolean = true) {
        // The surviving keys are the new list's ids plus GENEL when genelKalsin is set. With a new
        // list [a] and maps keyed a, b and GENEL, entries a and GENEL remain. With genelKalsin
        // false, only a remains.
        val kalanlar = yeni.map { it.id }.toSet() + listOfNotNull(GENEL.takeIf { genelKalsin })
        _hesaplar.value = yeni
        _favoriler.value = _favoriler.value.filterKeys { it in kalanlar }
        _ayarlar.value = _ayarlar.value.filterKeys { it in kalanlar }
        _gecmis.value = _gecmis.value.filterKeys { it in kalanlar }
        // Up to four values changed above, so all four files are written rather than just the
        // profile file.
        hepsiniYaz()
    }

    /** Butun profiller ve bunlara ait veri, GENEL profilinki dahil silinir. */
    fun hepsiniSil() = hesaplariDegistir(emptyList(), genelKalsin = false)

    // -- Senkron -------------------------------------------------------------
    // Favori, gecmis ve ayar ham JSON olarak cikarilip yeniden yerlestirilir.

    /** Senkronize edilen veri; bilinmeyen anahtarda hata firlatir. */
    fun senkronVerisi(hesapId: String, anahtar: String): String = when (anahtar) {
        // A profile with no entry exports an empty set, an empty list or default settings, so the
        // result is always decodable by senkronVerisiUygula. The else branch throws
        // IllegalStateException.
        FAVORILER -> json.encodeToString(
            SetSerializer(String.serializer()),
            _favoriler.value[hesapId].orEmpty(),
        )
        GECMIS -> json.encodeToString(
            ListSerializer(IzlemeKaydi.serializer()),
            _gecmis.value[hesapId].orEmpty(),
        )
        AYARLAR -> json.encodeToString(
            ProfilAyarlari.serializer(),
            _ayarlar.value[hesapId] ?: ProfilAyarlari(),
        )
        else -> error("Bilinmeyen senkron anahtari: $anahtar")
    }

    fun senkronVerisiUygula(hesapId: String, anahtar: String, veri: String) {
        // Decoding happens before assignment, so a malformed payload is logged and leaves state
        // and files untouched. A key outside the three constants matches no branch and does
        // nothing.
        runCatching {
            when (anahtar) {
                FAVORILER -> {
                    // The incoming set replaces the profile's favorites wholesale; nothing is
                    // unioned.
                    _favoriler.value = _favoriler.value + (hesapId to
                        json.decodeFromString(SetSerializer(String.serializer()), veri))
                    yaz(favoriDosyasi, json.encodeToString(favoriSerilestirici, _favoriler.value))
                }
                // Gelen gecmis mevcut olanla birlestirilir.
                GECMIS -> {
                    val gelen = json.decodeFromString(ListSerializer(IzlemeKaydi.serializer()), veri)
                    _gecmis.value = _gecmis.value + (hesapId to
                        IzlemeGecmisi.birlestir(_gecmis.value[hesapId].orEmpty(), gelen))
                    yaz(gecmisDosyasi, json.encodeToString(gecmisSerilestirici, _gecmis.value))
                }
                AYARLAR -> {
                    // Settings are replaced whole as well; fields absent from the payload fall
                    // back to whatever defaults the decoder applies.
                    _ayarlar.value = _ayarlar.value + (hesapId to
                        json.decodeFromString(ProfilAyarlari.serializer(), veri))
                    yaz(ayarDosyasi, json.encodeToString(ayarSerilestirici, _ayarlar.value))
                }
            }
        }.onFailure { Gunluk.uyar(ETIKET, "Senkron verisi okunamadı: $anahtar", it) }
    }

    fun ayarGuncelle(hesapId: String, degisim: (ProfilAyarlari) -> ProfilAyarlari) {
        // A profile without stored settings starts from ProfilAyarlari() before degisim runs, so
        // the lambda always receives a value.
        val mevcut = _ayarlar.value[hesapId] ?: ProfilAyarlari()
        val yeni = degisim(mevcut)
        _ayarlar.value = _ayarlar.value + (hesapId to yeni)
        yaz(ayarDosyasi, json.encodeToString(ayarSerilestirici, _ayarlar.value))
    }

    /** Yeni izleme kaydini hesabin gecmisine ekler. */
    fun izlemeKaydet(hesapId: String, kayit: IzlemeKaydi) {
        val mevcut = _gecmis.value[hesapId].orEmpty()
        // Whatever ekle returns becomes the profile's whole list; only the history file is
        // rewritten.
        val yeni = IzlemeGecmisi.ekle(mevcut, kayit)
        _gecmis.value = _gecmis.value + (hesapId to yeni)
        yaz(gecmisDosyasi, json.encodeToString(gecmisSerilestirici, _gecmis.value))
    }

    fun devamdanKaldir(hesapId: String, icerik: Icerik, simdiMs: Long) {
        val mevcut = _gecmis.value[hesapId].orEmpty()
        // As with recording, kaldir's result replaces the profile's list and only the history file
        // is written.
        val yeni = IzlemeGecmisi.kaldir(mevcut, icerik, simdiMs)
        _gecmis.value = _gecmis.value + (hesapId to yeni)
        yaz(gecmisDosyasi, json.encodeToString(gecmisSerilestirici, _gecmis.value))
    }

    fun favoriDegistir(hesapId: String, anahtar: String) {
        val mevcut = _favoriler.value[hesapId].orEmpty()
        // Toggles membership: with {x}, toggling x gives {} and toggling again gives {x}. An
        // emptied set stays in the map under the profile id.
        val yeni = if (anahtar in mevcut) mevcut - anahtar else mevcut + anahtar
        _favoriler.value = _favoriler.value + (hesapId to yeni)
        yaz(favoriDosyasi, json.encodeToString(favoriSerilestirici, _favoriler.value))
    }

    /** Dosya bozuksa yedegi alinir ve null doner. */
    private fun <T> oku(dosya: String, serilestirici: KSerializer<T>): T? {
        // A missing file returns null with no backup, and the caller's empty default is used.
        val metin = depo.oku(dosya) ?: return null
        return runCatching { json.decodeFromString(serilestirici, metin) }.onFailure { e ->
            Gunluk.uyar(ETIKET, "$dosya okunamadı, yedeği alınıp boş başlanıyor", e)
            // The unreadable text is copied to a ".bozuk" file because the next yaz call for this
            // file overwrites the original.
            depo.yaz("$dosya.bozuk", metin)
        }.getOrNull()
    }

    private fun yaz(dosya: String, icerik: String) = depo.yaz(dosya, icerik)

    companion object {
        private const val ETIKET = "HesapDeposu"

        /** Senkronlanan veri anahtarlari. */
        const val FAVORILER = "favoriler"
        const val AYARLAR = "ayarlar"
        const val GECMIS = "gecmis"
        // These are exactly the keys that senkronVerisi accepts; any other key makes it throw.
        val SENKRON_ANAHTARLARI = listOf(FAVORILER, AYARLAR, GECMIS)

        // Per-profile data stored under this id survives hesaplariDegistir even when no listed
        // profile has it, unless genelKalsin is false as in hepsiniSil.
        const val GENEL = "00000000-0000-0000-0000-000000000000"
    }
}
