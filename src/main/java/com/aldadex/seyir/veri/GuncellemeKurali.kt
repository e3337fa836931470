package com.aldadex.seyir.veri

/** Güncellemenin güvenli olduğunu doğrulama kuralları. */
object GuncellemeKurali {
    // Sağlama toplamı: 64 küçük harfli onaltılık karakter.
    private val SHA256 = Regex("^[0-9a-f]{64}$")

    /**
     * Bir sürümü güncelleme olarak önermek için: kurulu sürümden daha yeni
     * olmalı ve güvenlik denetimlerinin hepsinden geçmeli (sunucu kökü
     * altında · https · geçerli sağlama toplamı).
     */
    fun onerilir(surum: YeniSurum, mevcutKod: Int, sunucu: String): Boolean {
        // Trailing slashes are dropped so the check below adds exactly one. Without that slash, a
        // host that merely starts with the root's text would pass.
        val sunucuTemiz = sunucu.trimEnd('/')
        return surum.kod > mevcutKod &&
            surum.apk.startsWith("$sunucuTemiz/") &&
            surum.apk.startsWith("https://") &&
            surum.sha256.matches(SHA256)
    }
}
