package com.aldadex.seyir.bulut

import kotlinx.serialization.Serializable

/** Aynı IPTV hesabını başka bir cihazda izleyen: cihaz adı ve varsa izlenen içerik. */
@Serializable
data class Izleyen(val cihaz: String, val ad: String? = null)
