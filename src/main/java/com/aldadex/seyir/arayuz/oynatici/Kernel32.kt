package com.aldadex.seyir.arayuz.oynatici

import com.sun.jna.Library
import com.sun.jna.Native

/** `kernel32.dll` — uyku kontrolü için yalnız ihtiyaç duyulan tek çağrı. */
internal interface Kernel32 : Library {
    /** Geriye öncekini döndürür. */
    fun SetThreadExecutionState(bayraklar: Int): Int

    companion object {
        const val ES_SYSTEM_REQUIRED = 0x00000001
        const val ES_DISPLAY_REQUIRED = 0x00000002

        /**
         * Lazy, so kernel32 is loaded on the first call and never on a run that makes none.
         */
        val yukle: Kernel32 by lazy { Native.load("kernel32", Kernel32::class.java) }
    }
}
