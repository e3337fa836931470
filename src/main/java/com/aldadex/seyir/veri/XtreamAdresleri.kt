package com.aldadex.seyir.veri

/**
 * Xtream Codes adreslerini kuran tek yer.
 *
 * Başına "http://" gelmemişse ekleriz; ama sonuna "/" veya "/player_api.php"
 * eklenmişse söküp atarız, çünkü ikisi de adreslere yeniden eklendiği için adres
 * bozulur. Kullanıcı adı ve şifrede özel karakter olabilir, o yüzden adreslere
 * takmadan önce URL'de güvenli hâle getiririz.
 */
class XtreamAdresleri(
    sunucu: String,
    kullanici: String,
    sifre: String,
) {
    /** Sunucunun ev adresi, başına protokol eklenmiş ve sonundaki "/" sökülmüş hâliyle. */
    val taban: String = sunucu
        .trim()
        .removeSuffix("/")
        .removeSuffix("/player_api.php")
        .removeSuffix("/")
        .let { if (it.startsWith("http://", true) || it.startsWith("https://", true)) it else "http://$it" }

    /** Kullanıcı adı, URL'ye zarar vermesin diye koddan geçirilmiş hâlde. */
    private val kodluKullanici = kodla(kullanici)

    /** Şifre, URL'ye zarar vermesin diye koddan geçirilmiş hâlde. */
    private val kodluSifre = kodla(sifre)

    /** Bir API eyleminin adresi. */
    fun api(eylem: String): String =
        "$taban/player_api.php?username=$kodluKullanici&password=$kodluSifre&action=$eylem"

    /** Sadece giriş bilgisini sınamak için, eylem yokken. */
    fun giris(): String =
        "$taban/player_api.php?username=$kodluKullanici&password=$kodluSifre"

    /** Bir canlı kanalın kendisi. */
    fun canli(id: String, uzanti: String): String =
        "$taban/live/$kodluKullanici/$kodluSifre/$id.$uzanti"

    /** Bir filmin kendisi. */
    fun film(id: String, uzanti: String): String =
        "$taban/movie/$kodluKullanici/$kodluSifre/$id.$uzanti"

    /** Bir dizi bölümünün kendisi. */
    fun bolum(id: String, uzanti: String): String =
        "$taban/series/$kodluKullanici/$kodluSifre/$id.$uzanti"

    /** Bir dizinin bilgisini döndüren API yolu. */
    fun diziBilgisi(diziId: String): String =
        "${api("get_series_info")}&series_id=${kodla(diziId)}"

    /** Bir filmin bilgisini döndüren API yolu. */
    fun filmBilgisi(filmId: String): String =
        "${api("get_vod_info")}&vod_id=${kodla(filmId)}"

    /** Bir kanalın yayın akışını tümüyle döndüren API yolu (get_simple_data_table). */
    fun tumAkis(kanalId: String): String =
        "${api("get_simple_data_table")}&stream_id=${kodla(kanalId)}"

    /**
     * Bir kanalın GEÇMİŞ bir anından başlayan arşiv akışı (timeshift). [baslangic]
     * program başlangıcının "yil-ay-gun:saat-dakika" biçimli hâlidir.
     */
    fun arsiv(kanalId: String, baslangic: String, dakika: Long): String =
        "$taban/timeshift/$kodluKullanici/$kodluSifre/$dakika/$baslangic/$kanalId.ts"

    /** Bir kanalın en çok [adet] programlık kısa yayın akışı. */
    fun kisaAkis(kanalId: String, adet: Int): String =
        "${api("get_short_epg")}&stream_id=${kodla(kanalId)}&limit=$adet"

    /**
     * Sadece URL'de güvenli karakterleri bırakır, gerisini kaçırır.
     * Harf, rakam ve "-._~" dokunulmaz; gerisi baytları "%XX" biçiminde yazılır.
     * Boş metin de aynen boş döner.
     */
    private fun kodla(deger: String): String {
        // Each byte of the UTF-8 form is escaped on its own, so "ş" becomes "%C5%9F".
        val sonuc = StringBuilder()
        for (bayt in deger.encodeToByteArray()) {
            // Kotlin bytes are signed, so the mask maps 0x80..0xFF to 128..255 and not to negative
            // codes.
            val c = (bayt.toInt() and 0xFF).toChar()
            // && binds tighter than ||. The ASCII check matters because chars 128..255 built from
            // single UTF-8 bytes can count as letters, and those bytes must be escaped.
            val guvenli = c.isLetterOrDigit() && c.code < 128 || c in "-._~"
            if (guvenli) {
                sonuc.append(c)
            } else {
                sonuc.append('%')
                // toInt() sign-extends negative bytes, but "and 0xF" keeps only the nibble: 0xC5
                // gives 'C' here and '5' below.
                sonuc.append(ONALTILIK[(bayt.toInt() shr 4) and 0xF])
                sonuc.append(ONALTILIK[bayt.toInt() and 0xF])
            }
        }
        return sonuc.toString()
    }

    private companion object {
        /**
         * Escapes use uppercase hex digits.
         */
        const val ONALTILIK = "0123456789ABCDEF"
    }
}
