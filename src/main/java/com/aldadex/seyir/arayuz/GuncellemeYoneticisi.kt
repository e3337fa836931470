/*
 * Runs the update dialog through one observed state. kontrolEt asks the server for the latest
 * version and opens the dialog as Hazir only if GuncellemeKurali recommends it. guncelle starts
 * the download in the caller's scope and reports progress as Indiriliyor. It then maps the install
 * result back to Hazir with a message. ertele cancels the job and resets to Yok.
 */
package com.aldadex.seyir.arayuz

import com.aldadex.seyir.bulut.LocaApi
import com.aldadex.seyir.veri.GuncellemeKurali
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Güncelleme karar ve akışı. [Guncelleyici] ve coroutine kapsamı çağıran tarafça verilir.
 */
class GuncellemeYoneticisi(
    private val api: LocaApi,
    private val guncelleyici: Guncelleyici,
    private val sunucu: String,
    private val kapsam: CoroutineScope,
) {
    private val _durum = MutableStateFlow<GuncellemeDurumu>(GuncellemeDurumu.Yok)
    val durum: StateFlow<GuncellemeDurumu> = _durum.asStateFlow()

    /**
     * Kept so ertele can cancel a download that is still running.
     */
    private var indirme: Job? = null

    /** Diyalog açık mı. */
    val acik: Boolean get() = _durum.value != GuncellemeDurumu.Yok

    /** Sunucudan son sürümü sorgula; önerilirse diyaloğu aç. Sürüm gelmezse sessizce çık. */
    suspend fun kontrolEt() {
        // A null version ends the check and leaves the state unchanged.
        val son = api.sonSurum(guncelleyici.surumDosyasi) ?: return
        if (GuncellemeKurali.onerilir(son, guncelleyici.mevcutKod, sunucu)) {
            _durum.value = GuncellemeDurumu.Hazir(son)
        }
    }

    /** "Güncelle": indir + kur başlat; sonucu [Guncelleyici.indirVeKur]'dan haritala. */
    fun guncelle() {
        // Acts only from Hazir, so a second tap during Indiriliyor starts no second download.
        val hazir = _durum.value as? GuncellemeDurumu.Hazir ?: return
        val surum = hazir.surum
        indirme = kapsam.launch {
            _durum.value = GuncellemeDurumu.Indiriliyor(surum, 0f)
            // Progress is clamped for display; for example, 1.3 is shown as 1 and -0.2 as 0.
            val sonuc = guncelleyici.indirVeKur(surum) { oran ->
                _durum.value = GuncellemeDurumu.Indiriliyor(surum, oran.coerceIn(0f, 1f))
            }
            // Every outcome returns to Hazir, so the user can retry or dismiss; only errors set
            // hata.
            _durum.value = when (sonuc) {
                KurulumSonucu.EkranAcildi ->
                    GuncellemeDurumu.Hazir(surum, guncelleyici.kurulumMesaji)
                KurulumSonucu.IzinGerekli -> GuncellemeDurumu.Hazir(
                    surum,
                    "Bir kerelik izin: açılan ekranda Loca'yı bul ve izni aç (TV'de listede Loca'yı seç). " +
                        "Sonra GERİ ile dön ve Güncelle'ye yeniden bas.",
                )
                is KurulumSonucu.Hata -> GuncellemeDurumu.Hazir(surum, sonuc.mesaj, hata = true)
            }
        }
    }

    /**
     * "Sonra": diyaloğu kapat. Devam eden indirmeyi de iptal et. Diyalog açık mıydı?
     */
    fun ertele(): Boolean {
        // When the dialog is already closed, nothing is cancelled and false is returned.
        if (acik) {
            indirme?.cancel()
            _durum.value = GuncellemeDurumu.Yok
            return true
        }
        return false
    }
}
