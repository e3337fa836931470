package com.aldadex.seyir.arayuz

/** [Guncelleyici.indirVeKur] sonucu; [GuncellemeYoneticisi] her birini diyalogda bir mesaja çevirir. */
sealed interface KurulumSonucu {
    /** Kurulum başladı (kurulum ekranı açıldı); mesaj [Guncelleyici.kurulumMesaji]. */
    data object EkranAcildi : KurulumSonucu
    /** Kurulum için kullanıcının bir kerelik izin vermesi gerekiyor. */
    data object IzinGerekli : KurulumSonucu
    /** İndirme ya da kurulum başarısız; [mesaj] kullanıcıya gösterilir. */
    data class Hata(val mesaj: String) : KurulumSonucu
}
