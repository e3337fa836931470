package com.aldadex.seyir.bulut

import kotlinx.serialization.Serializable

/** Hesabın, lisansın ve cihaz listesinin özeti. */
@Serializable
data class HesapOzeti(
    val ad: String,
    val email: String,
    val lisans: LisansBilgisi = LisansBilgisi(),
    val cihazlar: List<CihazKaydi> = emptyList(),
)
