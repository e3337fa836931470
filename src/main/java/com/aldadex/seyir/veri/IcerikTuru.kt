package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/** İçeriğin türü: canlı kanal, film ya da dizi. */
@Serializable
enum class IcerikTuru { CANLI, FILM, DIZI }
