/*
 * Serializable live stream formats, each paired with its file extension string.
 */
package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

@Serializable
enum class CanliBicim(val uzanti: String) {
    TS("ts"),
    HLS("m3u8"),
}
