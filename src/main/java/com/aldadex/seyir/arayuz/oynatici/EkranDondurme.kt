package com.aldadex.seyir.arayuz.oynatici

/** Ekran yönünün durumu ve denetimi. */
class EkranDondurme(
    /** Pencereyi döndürebiliyor mu (destekleniyor)? */
    val destekleniyor: Boolean,

    /** Şu an yatay mı? */
    val yatay: Boolean,

    /** Pencereyi belirtilen yöne çevirir (yatay/dikey). */
    val cevir: (Boolean) -> Unit,

    /** Yön kilidini kaldırır. */
    val serbestBirak: () -> Unit,
)
