package com.aldadex.seyir.arayuz.oynatici

/**
 * Bir yayının neden açılamadığı; her neden kullanıcıya gösterilecek sabit bir
 * mesaj taşır.
 */
enum class OynatmaHatasi(val mesaj: String) {
    /** Sağlayıcı yayını o an vermiyor. */
    BULUNAMADI("Sağlayıcı bu yayını şu an vermiyor."),

    /** Sağlayıcıya bağlanılamadı. */
    BAGLANTI("Sağlayıcıya bağlanılamadı. İnternet bağlantınızı kontrol edin."),

    /** Yayının biçimi bu cihazda oynatılamıyor. */
    BICIM("Bu yayının biçimi bu cihazda oynatılamıyor."),

    /** Video motoru bulunamadı. */
    MOTOR_YOK("Video motoru bulunamadı. Bilgisayara VLC kurun (videolan.org)."),

    /** Sınıflandırılamayan diğer nedenler. */
    DIGER("Yayın açılamadı."),
}
