package com.aldadex.seyir

import com.aldadex.seyir.bulut.HesapOzeti
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.Sekme

/**
 * Uygulamanın ekranları.
 */
sealed interface Ekran {

    /**
     * Ana ekran: seçili sekme, kategori ve düzenlenmekte olan sekme ya da
     * içerik ile birlikte.
     */
    data class Ana(
        val hesap: Hesap,
        val sekme: AnaSekme = AnaSekme.ANA,
        val kategoriId: String? = null,
        val duzenlenen: Sekme? = null,
        val icerigiDuzenlenen: String? = null,
    ) : Ekran

    /**
     * Keeps the screen to return to in donus; baslangicKonumMs defaults to zero.
     */
    data class Oynatici(
        val hesap: Hesap,
        val liste: List<Icerik>,
        val sira: Int,
        val donus: Ekran,
        val baslangicKonumMs: Long = 0L,
    ) : Ekran

    /**
     * Without an explicit donus, the return screen is Ana built from the same hesap, with the
     * default tab and no category or edit selection.
     */
    data class DiziDetay(val hesap: Hesap, val dizi: Icerik, val donus: Ana = Ana(hesap)) : Ekran

    /**
     * Carries no state, so one shared instance is used.
     */
    data object Ayarlar : Ekran
    data class Giris(val tvden: Boolean = false) : Ekran
    data object Profiller : Ekran
    data class HesapFormu(val hesap: Hesap?) : Ekran

    /**
     * Girilen kodla TV'yi bağla.
     */
    data class TvBagla(val kod: String = "") : Ekran

    /**
     * TV'nin kendi giriş ekranı.
     */
    data object TvGiris : Ekran

    /** Lisansı olmayan hesap için gösterilir; hesap özetini taşır. */
    data class LisansYok(val ozet: HesapOzeti) : Ekran

    /** Hesabım ekranı. */
    data object Hesabim : Ekran
}
