package com.aldadex.seyir

/** Yanıtın durum kodu ve gövdesi. */
data class ApiYaniti(val kod: Int, val govde: String)
