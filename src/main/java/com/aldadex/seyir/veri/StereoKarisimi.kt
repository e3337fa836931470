package com.aldadex.seyir.veri

/**
 * Çok kanallı sesi stereoya katlar.
 *
 * Merkez ve arka/yan kanallar ~3 dB zayıflatılarak katılır, LFE atılır. Çıkış katsayıları,
 * bir çıkışa düşen katsayı toplamı en çok 1 olacak şekilde ölçeklenir; yığın sesi patlatmaz.
 */
object StereoKarisimi {

    private const val YAN = 0.7071f  // 1/√2 ≈ 3 dB gönyesi

    /** Her kanalın sol/sağ gönyesi. */
    private enum class Kanal(val sol: Float, val sag: Float) {
        ON_SOL(1f, 0f),
        ON_SAG(0f, 1f),
        MERKEZ(YAN, YAN),
        LFE(0f, 0f),
        ARKA_SOL(YAN, 0f),
        ARKA_SAG(0f, YAN),
        /**
         * Rear centre is halved so it feeds both sides.
         */
        ARKA_MERKEZ(YAN / 2f, YAN / 2f),
        YAN_SOL(YAN, 0f),
        YAN_SAG(0f, YAN)
    }

    private val DUZENLER: Map<Int, List<Kanal>> = mapOf(
        3 to listOf(Kanal.ON_SOL, Kanal.ON_SAG, Kanal.MERKEZ),
        4 to listOf(Kanal.ON_SOL, Kanal.ON_SAG, Kanal.ARKA_SOL, Kanal.ARKA_SAG),
        5 to listOf(Kanal.ON_SOL, Kanal.ON_SAG, Kanal.MERKEZ, Kanal.ARKA_SOL, Kanal.ARKA_SAG),
        6 to listOf(Kanal.ON_SOL, Kanal.ON_SAG, Kanal.MERKEZ, Kanal.LFE, Kanal.ARKA_SOL, Kanal.ARKA_SAG),
        7 to listOf(Kanal.ON_SOL, Kanal.ON_SAG, Kanal.MERKEZ, Kanal.LFE, Kanal.ARKA_MERKEZ, Kanal.YAN_SOL, Kanal.YAN_SAG),
        8 to listOf(Kanal.ON_SOL, Kanal.ON_SAG, Kanal.MERKEZ, Kanal.LFE, Kanal.ARKA_SOL, Kanal.ARKA_SAG, Kanal.YAN_SOL, Kanal.YAN_SAG)
    )

    /**
     * [kanalSayisi] boyutlu karışım matrisi (kaynak-ana, sırası [giriş][çıkış],
     * iki çıkış: sol, sağ).
     * Stereo ve tanınmayan düzenlerde null.
     */
    fun katsayilar(kanalSayisi: Int): FloatArray? {
        val duzen = DUZENLER[kanalSayisi] ?: return null
        val sol = duzen.sumOf { it.sol.toDouble() }
        val sag = duzen.sumOf { it.sag.toDouble() }
        // The scale makes the busier output's coefficients sum to 1. For 6 channels the left sum
        // is 1 + 0.7071 + 0.7071 ≈ 2.414, so the scale is ≈ 0.414.
        val olcek = 1f / maxOf(sol, sag).toFloat()
        val m = FloatArray(duzen.size * 2)
        for (i in m.indices) {
            val k = duzen[i / 2]
            // Even slots hold the left output and odd slots the right, so input i sits at [2i] and
            // [2i+1].
            m[i] = olcek * if (i % 2 == 0) k.sol else k.sag
        }
        return m
    }
}
