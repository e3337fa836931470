package com.aldadex.seyir

/** Basit günlük: uyarılar System.err'e, bilgiler System.out'a yazılır. */
object Gunluk {
  fun uyar(etiket: String, mesaj: String, hata: Throwable? = null) {
    // Only the throwable's toString is printed, not its stack trace.
    System.err.println("[$etiket] $mesaj${hata?.let { ": $it" } ?: ""}")
  }
  fun bilgi(etiket: String, mesaj: String) {
    println("[$etiket] $mesaj")
  }
}
