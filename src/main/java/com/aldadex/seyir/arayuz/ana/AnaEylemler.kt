package com.aldadex.seyir.arayuz.ana

import androidx.compose.ui.focus.FocusRequester
import com.aldadex.seyir.AnaSekme
import com.aldadex.seyir.arayuz.KanalAkisi
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IzlemeKaydi
import com.aldadex.seyir.veri.Kunye
import com.aldadex.seyir.veri.MenuHedefi
import com.aldadex.seyir.veri.Sekme

/**
 * Ana sayfanın dışarıya açtığı eylemler. "menuAc", "(hedef, odak)" alır.
 */
class AnaEylemler(
    val oynat: (List<Icerik>, Int) -> Unit,
    /**
     * İzlemeye kaldığı yerden devam eder.
     */
    val devamEt: (IzlemeKaydi) -> Unit,
    val listemDegistir: (Icerik) -> Unit,
    val listemde: (Icerik) -> Boolean,
    val kategoriAc: (AnaSekme, kategoriId: String) -> Unit,
    val sekmeSec: (AnaSekme) -> Unit,
    val duzenle: (Sekme) -> Unit,
    val kilidiAc: () -> Unit = {},
    val menuAc: (MenuHedefi, FocusRequester) -> Unit = { _, _ -> },
    /**
     * İçeriğin künyesini üretir. Varsayılan boş künyedir.
     */
    val kunye: suspend (Icerik) -> Kunye = { Kunye() },
    /**
     * Öneri akışı; varsayılanı yoktur.
     */
    val akis: KanalAkisi? = null,
)
