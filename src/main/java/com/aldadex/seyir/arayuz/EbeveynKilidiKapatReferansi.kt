/*
 * Wraps a receiver as a one-argument function that forwards a ProfilAyarlari to
 * EbeveynKilidi.kapat and returns its result.
 */
package com.aldadex.seyir.arayuz

import com.aldadex.seyir.veri.EbeveynKilidi
import com.aldadex.seyir.veri.ProfilAyarlari

import kotlin.jvm.internal.FunctionReferenceImpl

// EbeveynKilidi.kapat için bağlı fonksiyon referansı.
private class EbeveynKilidiKapatReferansi(receiver: Any) :
    FunctionReferenceImpl(
        1, receiver, EbeveynKilidi::class.java, "kapat",
        "kapat(Lcom/aldadex/seyir/veri/ProfilAyarlari;)" +
            "Lcom/aldadex/seyir/veri/ProfilAyarlari;", 0
    ),
    Function1<ProfilAyarlari, Any?> {

    /**
     * The receiver must be an EbeveynKilidi; otherwise the cast throws ClassCastException.
     */
    override fun invoke(ayar: ProfilAyarlari): ProfilAyarlari =
        (receiver as EbeveynKilidi).kapat(ayar)
}
