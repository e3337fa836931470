package com.aldadex.seyir

/**
 * Metin dosyalarını ada göre okuyan, yazan ve silen sözleşme.
 */
interface DosyaDeposu {
    /**
     * The result may be null, so callers must handle that case.
     */
    fun oku(ad: String): String?
    fun yaz(ad: String, icerik: String)
    fun sil(ad: String)
}
