package com.aldadex.seyir.bulut

import com.aldadex.seyir.veri.Hesap

/** Sunucudaki profiller ve sunucuda silinmiş profillerin kimlikleri. */
data class ProfilListesi(val profiller: List<Hesap>, val silinenler: Set<String>)
