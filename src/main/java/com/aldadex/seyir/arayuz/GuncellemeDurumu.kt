package com.aldadex.seyir.arayuz

import com.aldadex.seyir.veri.YeniSurum

/** Güncelleme diyaloğunun durumu. İş mantığı [GuncellemeYoneticisi]'nde; burada yalnızca görünüm. */
sealed interface GuncellemeDurumu {
    /**
     * The dialog is closed. acik is true for every other state.
     */
    data object Yok : GuncellemeDurumu
    /** Yeni sürüm hazır; "Güncelle"/"Sonra" bekleniyor. [hata] true ise [mesaj] bir hatadır. */
    data class Hazir(val surum: YeniSurum, val mesaj: String? = null, val hata: Boolean = false) : GuncellemeDurumu
    /**
     * GuncellemeYoneticisi keeps oran within 0..1.
     */
    data class Indiriliyor(val surum: YeniSurum, val oran: Float) : GuncellemeDurumu
}
