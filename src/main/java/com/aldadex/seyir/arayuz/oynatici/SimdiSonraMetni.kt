package com.aldadex.seyir.arayuz.oynatici

import com.aldadex.seyir.saatMetni
import com.aldadex.seyir.veri.SimdiSonra

/** Şu anki programın satırı ("21:00 Haberler"); program yoksa null. */
fun simdiMetni(akis: SimdiSonra): String? =
    akis.simdi?.let { "${saatMetni(it.baslangicSn)} ${it.baslik}" }

/** Sıradaki programın satırı ("Sonra 22:00 Film"); program yoksa null. */
fun sonraMetni(akis: SimdiSonra): String? =
    akis.sonra?.let { "Sonra ${saatMetni(it.baslangicSn)} ${it.baslik}" }
