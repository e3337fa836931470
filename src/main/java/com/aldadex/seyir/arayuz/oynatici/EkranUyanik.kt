package com.aldadex.seyir.arayuz.oynatici

import com.sun.jna.Platform
import com.aldadex.seyir.Gunluk

private const val ETIKET = "EkranUyanik"

/**
 * Video oynarken Windows'un ekranı karartıp uyumasını engeller.
 */
object EkranUyanik {
    /** Uyandırma çağrıları arasındaki süre (ms). */
    const val ARALIK_MS = 30_000L

    /**
     * Windows'ta sistemi ve ekranı uyanık tutma isteğini yeniler; başka platformlarda bir şey yapmaz.
     */
    fun uyandir() {
        if (!Platform.isWindows()) return
        // Without the continuous flag this resets the idle timers only once, so it must be
        // repeated, e.g. every ARALIK_MS. A failure to load kernel32 is also caught here.
        try {
            // ES_SYSTEM_REQUIRED | ES_DISPLAY_REQUIRED → sistemi ve ekranı uyanık tut
            Kernel32.yukle.SetThreadExecutionState( Kernel32.ES_SYSTEM_REQUIRED or Kernel32.ES_DISPLAY_REQUIRED)
        } catch (e: Throwable) {
            // Çağrı başarısızsa yalnız günlüğe yaz.
            Gunluk.uyar(ETIKET, "Ekran uyanık tutulamadı", e)
        }
    }
}
