package com.aldadex.seyir.veri

/**
 * Adreslerin alan adı bölümüyle ilgili saf işlemler.
 */
object AdresDuzeni {

    private val ADRES =
        Regex("""^([a-zA-Z][a-zA-Z0-9+.-]*://)([^/@?#]*@)?(\[[^\]]+]|[^/:?#]+)(.*)$""")

    private val IPV4 = Regex("""^(\d{1,3})\.(\d{1,3})\.(\d{1,3})\.(\d{1,3})$""")

    private val ENGEL_ADRESLERI = setOf(
        "195.175.254.2",
    )

    /**
     * Adresin alan adı ya da IP bölümü. Kullanıcı bilgisi ve bağlantı noktası ayrılır,
     * IPv6 köşeli ayraçları atılır; bölüm boşsa null döner.
     */
    fun alanAdi(adres: String): String? {
        val parca = ADRES.matchEntire(adres) ?: return null
        return parca.groupValues[3].removePrefix("[").removeSuffix("]").ifEmpty { null }
    }

    /** Alan adını değiştirir; yol, sorgu, bağlantı noktası ve kullanıcı bölümü olduğu gibi kalır. */
    fun alanAdiniDegistir(adres: String, ip: String): String {
        val parca = ADRES.matchEntire(adres) ?: return adres
        val (sema, kullanici, _, kalan) = parca.destructured
        // Bare IPv6 colons would read as a port separator, so IPv6 goes in brackets.
        val alanAdi = if (':' in ip) "[$ip]" else ip
        return sema + kullanici + alanAdi + kalan
    }

    fun ipMi(alan: String): Boolean {
        val ipv4 = IPV4.matchEntire(alan)
            ?.groupValues?.drop(1)
            ?.all { it.toInt() in 0..255 } ?: false
        if (ipv4) return true

        // IPv6 denetimi yaklaşık: iki nokta içeren ve yalnız harf, rakam, ':' ve '.' taşıyan alan IPv6 sayılır.
        return ':' in alan && alan.all { it.isLetterOrDigit() || it == ':' || it == '.' }
    }

    /**
     * Yalnız yabancı, DNS'e muhtaç, şifresiz adresler kurcalanır: http:// ile başlayan,
     * alan adı IP ya da localhost olmayan adresler.
     */
    fun degistirilebilir(adres: String): Boolean {
        if (!adres.startsWith("http://", ignoreCase = true)) return false

        val alan = alanAdi(adres) ?: return false
        return !ipMi(alan) && !alan.equals("localhost", ignoreCase = true)
    }

    /** Verilen IP engel adreslerinden biri mi. */
    fun engelAdresi(ip: String): Boolean = ip in ENGEL_ADRESLERI
}
