package com.aldadex.seyir

import com.aldadex.seyir.veri.Hesap

/**
 * Bekleyen PIN isteği. [olustur] yeni PIN belirletir; [profil] ebeveyn PIN'i yerine profilin
 * kendi PIN'ini kullanır; [oturumuAc] doğru PIN'den sonra profilin kilidini açık tutar.
 * [unuttum] verilmişse PIN web sitesinden sıfırlanabilir ve bu metin yolu tarif eder.
 * [sonra] PIN kabul edilince çalışır.
 */
data class PinIstegi(
    val hesap: Hesap,
    val olustur: Boolean,
    val oturumuAc: Boolean,
    val profil: Boolean = false,
    val mesaj: String,
    val unuttum: String? = null,
    val sonra: () -> Unit,
)
