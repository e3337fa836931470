package com.aldadex.seyir.arayuz.oynatici

/**
 * Tam ekranı okuyup ayarlamaya yarar; `acik` her çağrıda güncel durumu verir,
 * böylece [degistir] kararı hep o anki duruma göre verilir.
 */
class TamEkranDenetimi(
    val destekleniyor: Boolean,
    val acik: () -> Boolean,
    val ayarla: (Boolean) -> Unit,
) {
    /**
     * This does not check destekleniyor; for example, when acik() is true, it calls ayarla(false).
     */
    fun degistir() = ayarla(!acik())
}
