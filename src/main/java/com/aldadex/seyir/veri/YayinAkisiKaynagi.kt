package com.aldadex.seyir.veri

import com.aldadex.seyir.Gunluk
import com.aldadex.seyir.metinIndir
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlin.time.TimeSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Yayın akışı (EPG) için **isteğe bağlı** kaynak: hata/bekleme durumunda `null` döner.
 *
 *  - Yalnızca XTREAM canlı kanallarda uygulanır.
 *
 * Kurallar:
 *  - Önbellek: başarılı yanıt en fazla ~15 dk (süren programın bitişine kadar),
 *    boş sonuç ~30 dk, hata ~5 dk. Süre dolmadan aynı kanal için tekrar istek atılmaz.
 *  - Hız sınırlaması: aynı anda en fazla tek istek.
 *  - "Bu cihaz desteklemiyor" geri bildirimi: art arda
 *    [YAVAS_SINIRI] yavaş/hatalı cevap → bu oturumda o hesap için
 *    yayın akışı **görünmez**.
 */
class YayinAkisiKaynagi(
    private val indir: suspend (String) -> String? = { metinIndir(it) },
    private val simdiSn: () -> Long,
) {

    /** Önbellek kaydı: `gecerliSn`'e kadar `programlar` geçerli. */
    private class Kayit(val programlar: List<Program>, val gecerliSn: Long)

    private val hat = Semaphore(1)
    private val kilit = Mutex()
    // Access order is on, so iteration starts at the least recently read or written entry, and the
    // first key is the one to evict.
    private val onbellek = LinkedHashMap<String, Kayit>(64, 0.75f, true)

    /** Hesap başına: art arda yavaş/hatalı cevap sayısı. */
    private val yavasSayaci = mutableMapOf<String, Int>()
    private val _kapali = MutableStateFlow<Set<String>>(emptySet())

    /** "Bu cihaz desteklemiyor" ayarı için: oturumda yayın akışı kapatılan hesaplar. */
    val kapali: StateFlow<Set<String>> = _kapali.asStateFlow()

    /** Bu hesap+kanal için yayın akışı denenmeli mi? */
    fun desteklerMi(hesap: Hesap, kanal: Icerik): Boolean =
        hesap.tur == HesapTuru.XTREAM &&
            kanal.tur == IcerikTuru.CANLI &&
            !kanal.epgYok &&
            hesap.id !in _kapali.value

    /**
     * Kanalın yayın akışını döner. null = yok/bozuk/desteklenmiyor (sessiz geçilir).
     * Önbellekliyse ağa çıkılmaz.
     */
    suspend fun akis(hesap: Hesap, kanal: Icerik): List<Program>? {
        if (!desteklerMi(hesap, kanal)) return null
        val anahtar = "${hesap.id}:${kanal.id}"
        onbellekten(anahtar)?.let { return it }

        // Only one fetch runs at a time across all accounts and channels.
        hat.withPermit {
            // Bekleme süresince başka tetikleyici almış olabilir.
            onbellekten(anahtar)?.let { return it }
            // The account may have been switched off by a failure while this call was waiting.
            if (hesap.id in _kapali.value) return null

            val adres = XtreamAdresleri(hesap.sunucu, hesap.kullanici, hesap.sifre).kisaAkis(kanal.id, PROGRAM_ADEDI)
            val olcum = TimeSource.Monotonic.markNow()
            val govde = try {
                indir(adres)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            val sureMs = olcum.elapsedNow().inWholeMilliseconds
            olcumKaydet(hesap.id, govde != null && sureMs <= YAVAS_MS)

            val programlar = govde?.let { YayinAkisi.ayristir(it) } ?: emptyList()
            val simdi = simdiSn()
            val suren = programlar.firstOrNull { it.suruyorMu(simdi) }
            // Example: if the current program ends in 20 min, min(now+1200, now+900) gives
            // now+900. If it ends in 10 s, the entry is still kept for 60 s. A body that parses to
            // nothing gets the 30 min wait.
            val gecerli = when {
                govde == null -> simdi + HATA_BEKLEME_SN            // hata: kısa bekle
                suren == null -> simdi + BOS_BEKLEME_SN             // boş: uzunca bekle
                else -> min(suren.bitisSn, simdi + AZAMI_BEKLEME_SN) // sürüyorsa bitişi kadar
                    .coerceAtLeast(simdi + 60)
            }
            kilit.withLock {
                onbellek[anahtar] = Kayit(programlar, gecerli)
                // Each call adds at most one entry, so removing one key keeps the map at or below
                // AZAMI_KAYIT.
                if (onbellek.size > AZAMI_KAYIT) onbellek.remove(onbellek.keys.first())
            }
            return programlar
        }
    }

    /**
     * Kanalın **arşiv** (geçmiş yayınları) listesini döner. null = yok/desteklenmiyor.
     * Yalnızca `arsivGun > 0` kanallarda anlamlı. Ayrı önbellek anahtarıyla tutulur.
     */
    suspend fun arsiv(hesap: Hesap, kanal: Icerik): List<Program>? {
        if (!desteklerMi(hesap, kanal) || kanal.arsivGun <= 0) return null
        // The prefix keeps archive entries apart from the live schedule of the same channel.
        val anahtar = "arsiv:${hesap.id}:${kanal.id}"
        onbellekten(anahtar)?.let { return it }

        hat.withPermit {
            onbellekten(anahtar)?.let { return it }

            val adres = XtreamAdresleri(hesap.sunucu, hesap.kullanici, hesap.sifre).tumAkis(kanal.id)
            val olcum = TimeSource.Monotonic.markNow()
            val govde = try {
                indir(adres)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            val sureMs = olcum.elapsedNow().inWholeMilliseconds
            // Yavaş/başarısız cevap da "cihaz desteklemiyor" sayacını besler.
            olcumKaydet(hesap.id, govde != null && sureMs <= YAVAS_MS * 2)

            val simdi = simdiSn()
            val programlar = govde?.let { YayinAkisi.gecmis(YayinAkisi.ayristir(it), simdi) } ?: emptyList()
            kilit.withLock {
                onbellek[anahtar] = Kayit(
                    programlar,
                    simdi + if (govde == null) HATA_BEKLEME_SN else ARSIV_BEKLEME_SN,
                )
                if (onbellek.size > AZAMI_KAYIT) onbellek.remove(onbellek.keys.first())
            }
            return programlar
        }
    }

    /** Önbellekli akıştan şu anki ve sıradaki program; ikisi de yoksa null. */
    suspend fun simdiSonra(hesap: Hesap, kanal: Icerik) =
        akis(hesap, kanal)
            ?.let { YayinAkisi.simdiSonra(it, simdiSn()) }
            ?.takeIf { it.simdi != null || it.sonra != null }

    private suspend fun onbellekten(anahtar: String): List<Program>? = kilit.withLock {
        // An entry stops counting exactly at gecerliSn. Expired entries stay in the map until they
        // are overwritten or evicted, and reading one still refreshes its access order.
        onbellek[anahtar]?.takeIf { simdiSn() < it.gecerliSn }?.programlar
    }

    // The counter map is only touched while holding the single permit, so calls never overlap.
    private fun olcumKaydet(hesapId: String, basarili: Boolean) {
        if (basarili) {
            yavasSayaci[hesapId] = 0
            return
        }
        val n = (yavasSayaci[hesapId] ?: 0) + 1
        yavasSayaci[hesapId] = n
        // Once the limit is reached, the account stays switched off for the life of this object.
        if (n >= YAVAS_SINIRI) {
            Gunluk.uyar(ETIKET, "Yayın akışı yavaş/erişilemez: bu oturumda kapatıldı")
            // A new set is assigned so the StateFlow sees a changed value and emits it.
            _kapali.value = _kapali.value + hesapId
        }
    }

    companion object {
        private const val ETIKET = "YayinAkisi"
        /** Kısa akış isteğinde alınan program sayısı. */
        const val PROGRAM_ADEDI = 12
        /** Bu süreden uzun cevap "yavaş" sayılır. */
        const val YAVAS_MS = 2500L
        /** Art arda bu kadar yavaş/hatalı cevapta o hesap için akış kapatılır. */
        const val YAVAS_SINIRI = 3
        private const val AZAMI_KAYIT = 400
        private const val AZAMI_BEKLEME_SN = 15 * 60L   // başarılı yanıt en fazla ~15 dk cache
        private const val BOS_BEKLEME_SN = 30 * 60L     // boş sonuç: uzunca bekle
        private const val HATA_BEKLEME_SN = 5 * 60L     // hata/timeout: kısa bekle
        /** Arşiv listesi için başarılı yanıtın önbellek süresi (~10 dk). */
        private const val ARSIV_BEKLEME_SN = 10 * 60L
    }
}
