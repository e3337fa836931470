package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/**
 * Sesin nereye, hangi kanal düzeniyle gideceğini seçtiren ayar. Stereo çok kanallı
 * yayınları 2 kanala indirir; çevresel seçildiğinde ses olduğu gibi ses sistemine gider.
 */
@Serializable
enum class SesCikisi(val baslik: String, val aciklama: String) {
    /**
     * Enums are serialized by constant name, so renaming an entry breaks saved choices.
     */
    OTOMATIK("Otomatik", "Bağlı ses sistemine bakıp en uygununu seçer."),
    STEREO(
        "Stereo",
        "TV hoparlörü, kulaklık, soundbar. 5.1 yayınlar 2 kanala indirilir, ses kumandayla ayarlanır.",
    ),
    CEVRESEL(
        "5.1 / Dolby",
        "Dolby destekli ev sineması ya da AV alıcı için. Ses olduğu gibi ses sistemine gider.",
    );

    /** Otomatiği çıkışın kanal sayısına göre stereo ya da çevresele çevirir. */
    fun uygulanacak(cikisKanalSayisi: Int): SesCikisi = when (this) {
        // Six or more output channels select surround. Fewer, including zero, fall back to stereo.
        OTOMATIK -> if (cikisKanalSayisi >= COK_KANAL) CEVRESEL else STEREO
        else -> this
    }

    companion object {
        /** 5.1 çıkışın kanal sayısı. */
        const val COK_KANAL = 6
    }
}
