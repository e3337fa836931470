/*
 * Null-object VideoMotoru used when no engine exists: every command does nothing and every flow
 * holds a fixed value, so callers need no null checks.
 */
package com.aldadex.seyir.arayuz.oynatici

import com.aldadex.seyir.veri.Parcalar
import com.aldadex.seyir.veri.SesCikisi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Video motoru yokken kullanılan boş motor: hiçbir şey oynatmaz, durumu hep
 * "motor yok" hatasını bildirir.
 */
internal class MotorsuzMotor : VideoMotoru {
    /**
     * The state never changes: not buffering, not playing, with error MOTOR_YOK, whose message the
     * UI can show.
     */
    override val durum = MutableStateFlow(
        MotorDurumu(tamponda = false, hata = OynatmaHatasi.MOTOR_YOK),
    ).asStateFlow()
    /**
     * Position and duration stay zero, so a reporter that requires a positive duration skips
     * reporting.
     */
    override val konumMs: Long = 0L
    override val sureMs: Long = 0L
    override val sonrakiVar = false
    override fun siraAc(adresler: List<String>, baslangic: Int, konumMs: Long) {}
    override fun canliAc(adres: String) {}
    override fun oynat() {}
    override fun duraklat() {}
    override fun sar(ms: Long) {}
    override fun sonrakine() {}
    override fun yenile() {}
    override fun birak() {}
    /**
     * The track list stays at a default Parcalar forever.
     */
    override val parcalar = MutableStateFlow(Parcalar()).asStateFlow()
    override fun sesParcasiSec(id: String) {}
    override fun altyaziSec(id: String?) {}
    override fun dilTercihi(sesDili: String?, altyaziDili: String?) {}
    override fun sesCikisiAyarla(tercih: SesCikisi) {}
}
