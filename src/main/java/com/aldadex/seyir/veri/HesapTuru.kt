package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/** IPTV hesabının türü; ada göre saklanır ve buluta gönderilir. */
@Serializable
enum class HesapTuru { XTREAM, M3U }
