package com.aldadex.seyir.bulut

/**
 * Sunucu token'ı reddetti (401): bu cihazın oturumu artık geçersiz. The message is the same text
 * the model's session-dropped callback shows, since a caller's catch may show this one over it.
 */
class OturumDustu : BulutHatasi("Bu cihazın oturumu kapatıldı. Lütfen yeniden giriş yapın.")
