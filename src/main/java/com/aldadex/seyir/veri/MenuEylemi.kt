/*
 * Each constant carries baslik, the fixed Turkish label text passed to its constructor.
 */
package com.aldadex.seyir.veri

enum class MenuEylemi(val baslik: String) {
    DEVAMDAN_KALDIR("İzlemeye devam et'ten kaldır"),
    LISTEME_EKLE("Listem'e ekle"),
    LISTEMDEN_CIKAR("Listem'den çıkar"),
    KILITLE("Kilitle"),
    KILIDI_KALDIR("Kilidi kaldır"),
    GIZLE("Gizle"),
    YAYIN_AKISI("Yayın akışı");
}
