package com.aldadex.seyir.bulut

/** Izlemeyi sunucuya bildirir ve sunucunun dondurdugu izleyen listesini verir. */
suspend fun BulutSenkronu.izlemeBildirIslemi(
    token: String, hesapId: String, ad: String, tur: String,
): List<Izleyen> = api.izlemeBildir(token, hesapId, ad, tur)
