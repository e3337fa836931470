package com.aldadex.seyir.arayuz.oynatici

import com.aldadex.seyir.veri.Parcalar
import com.aldadex.seyir.veri.SesCikisi
import kotlinx.coroutines.flow.StateFlow

/**
 * Video oynatıcı motorunun arayüzü. Oynatıcı ekranı motoru yalnızca bu arayüz
 * üzerinden kullanır; örneği [rememberVideoMotoru] sağlar.
 */
interface VideoMotoru {
    val durum: StateFlow<MotorDurumu>
    /** Şu anki konum / toplam süre (ms). */
    val konumMs: Long
    val sureMs: Long
    /** Sıranın sonraki öğesi var mı. */
    val sonrakiVar: Boolean
    /**
     * baslangic is an index into adresler; konumMs is where that item starts, in ms.
     */
    fun siraAc(adresler: List<String>, baslangic: Int, konumMs: Long = 0L)
    fun canliAc(adres: String)
    fun oynat()
    fun duraklat()
    /** [ms] mutlak konumdur. */
    fun sar(ms: Long)
    fun sonrakine()
    fun yenile()
    /**
     * rememberVideoMotoru calls this when the engine leaves composition.
     */
    fun birak()

    fun sesCikisiAyarla(tercih: SesCikisi)

    /** Ses parçaları ve altyazılar. */
    val parcalar: StateFlow<Parcalar>
    fun sesParcasiSec(id: String)
    fun altyaziSec(id: String?)

    /** Tercih edilen ses/altyazı dilleri. */
    fun dilTercihi(sesDili: String?, altyaziDili: String?)
}
