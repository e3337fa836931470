package com.aldadex.seyir.bulut

import kotlinx.coroutines.delay

suspend fun BulutSenkronu.degistiYenidenDene(
    hemen: Boolean,
    anahtar: String,
    defterAnahtari: String,
    hesapId: String,
) {
    // `hemen` ise ilk gonderim beklemeden yapilir; gonderim sirasinda yeni bir
    // degisiklik geldiyse yeniden beklenip tekrar gonderilir.
    var bekleme = if (hemen) 0L else beklemeSuresi(anahtar)
    while (true) {
        delay(bekleme)
        val sayac = degisiklikler[defterAnahtari]
        arkaPlanda("$anahtar gönderilemedi") { gonder(hesapId, anahtar) }
        // Equal counters mean no new change arrived during the send. Otherwise, wait again and
        // resend.
        if (degisiklikler[defterAnahtari] == sayac) return
        bekleme = beklemeSuresi(anahtar)
    }
}
