package com.aldadex.seyir

import com.aldadex.seyir.bulut.HesapOzeti

/** Hesabım ekranının durumu. */
sealed interface HesabimDurumu {
  data object Yukleniyor : HesabimDurumu
  /**
   * This holds no HesapOzeti. Hazir.hata instead carries a message alongside an already loaded
   * summary.
   */
  data class Hata(val mesaj: String) : HesabimDurumu

  /**
   * [islemde] sürmekte olan işlem varsa onun numarasıdır; [hata] ise
   * gösterilecek hata mesajıdır.
   */
  data class Hazir(
    val ozet: HesapOzeti,
    val islemde: Long? = null,
    val hata: String? = null,
  ) : HesabimDurumu
}
