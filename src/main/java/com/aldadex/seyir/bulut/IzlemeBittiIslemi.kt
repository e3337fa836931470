package com.aldadex.seyir.bulut

/** Izlemenin bittigini sunucuya bildirir. */
suspend fun BulutSenkronu.izlemeBittiIslemi(token: String) {
    // Any exception from this call reaches the caller, since nothing here catches it.
    api.izlemeBitti(token)
}
