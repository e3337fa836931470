/*
 * Shows a full-screen player for a live channel list, a single film or an episode queue, driving a
 * video engine obtained from rememberVideoMotoru and mirroring app-wide panel and setting flows
 * from UygulamaModeli. The engine's state flow and a 500 ms polling loop feed position, duration
 * and remaining time into Compose state. Those values drive the on-screen controls, the
 * next-episode button and the progress callback. Key, pointer and tap input all end in a few local
 * helpers that change the channel, seek, toggle playback or bump the counter that keeps controls
 * visible. Disposal effects close the panels, leave full screen, release the screen-rotation
 * handle and report final progress. Below the composable are lifecycle and effect helpers.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.aldadex.seyir.KatalogDurumu
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.tvMi
import com.aldadex.seyir.arayuz.NumaraKutusu
import com.aldadex.seyir.arayuz.SesPaneli
import com.aldadex.seyir.arayuz.rakam
import com.aldadex.seyir.arayuz.rememberNumaraGirisi
import com.aldadex.seyir.veri.EbeveynKilidi
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.SimdiSonra
import com.aldadex.seyir.veri.SonrakiBolum
import com.aldadex.seyir.veri.Vitrin

import kotlinx.coroutines.delay
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.aldadex.seyir.veri.CihazAyarlari
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.Program

@Composable
fun OynaticiEkrani(
    model: UygulamaModeli,
    hesap: Hesap,
    liste: List<Icerik>,
    baslangic: Int,
    bolumMu: Boolean,
    baslangicKonumMs: Long = 0L,
    onIlerleme: (Icerik, Long, Long, Boolean, Boolean) -> Unit = { _, _, _, _, _ -> },
) {
    // Several remembered values and effects below are keyed on this engine, so a new engine
    // reapplies sound output and language preferences.
    val motor = rememberVideoMotoru()
    val tv = tvMi()
    val ayar by model.cihazAyarlari.collectAsState()
    // Ses çıkışı ilk karede, efekt çalışmadan önce uygulanır.
    remember(motor) { motor.sesCikisiAyarla(model.cihazAyarlari.value.sesCikisi) }
    LaunchedEffect(motor, ayar.sesCikisi) { motor.sesCikisiAyarla(ayar.sesCikisi) }
    val sesPaneli by model.sesPaneli.collectAsState()
    val bilgiPaneli by model.bilgiPaneli.collectAsState()
    val profilAyari by model.ayarlar.collectAsState()
    // Language preferences are per profile; a profile with no saved settings passes null for both.
    val sesDili = profilAyari[hesap.id]?.sesDili
    val altyaziDili = profilAyari[hesap.id]?.altyaziDili
    // Runs during the first composition so the engine knows the preferred languages before any
    // stream is opened; the effect below repeats it when they change.
    remember(motor) { motor.dilTercihi(sesDili, altyaziDili) }
    LaunchedEffect(motor, sesDili, altyaziDili) { motor.dilTercihi(sesDili, altyaziDili) }
    // Decided once from the starting item; swapping kanallar later does not switch between live
    // and on-demand mode.
    val canli = liste[baslangic].tur == IcerikTuru.CANLI
    var sira by rememberSaveable { mutableIntStateOf(baslangic) }
    var kanallar by remember { mutableStateOf(liste) }
    val icerik = kanallar[sira.coerceIn(kanallar.indices)]
    val kanalListesi by model.kanalListesi.collectAsState()
    val yayinAkisiKanali by model.yayinAkisiPaneli.collectAsState()
    // Closes the model's channel list and schedule panel when the player leaves, so neither stays
    // open on the next screen.
    DisposableEffect(Unit) { onDispose { model.kanalListesiAc(false) } }
    DisposableEffect(Unit) { onDispose { model.yayinAkisiPaneliAc(null) } }
    val katalogDurumu by model.katalog.collectAsState()
    val kilitAcik by model.kilitAcik.collectAsState()
    // Stays null until the catalog is Hazir; it is recomputed only when the catalog, profile
    // settings, account or unlock set change.
    val vitrin = remember(katalogDurumu, profilAyari, hesap.id, kilitAcik) {
        (katalogDurumu as? KatalogDurumu.Hazir)?.let {
            Vitrin(it.katalog, EbeveynKilidi.profilIcin(hesap, profilAyari), kilitAcik.contains(hesap.id))
        }
    }
    val durum by motor.durum.collectAsState()
    // A counter whose only job is to restart the auto-hide effect; every increment shows the
    // controls again for KONTROL_SURESI_MS.
    var kontrolTetik by remember { mutableIntStateOf(0) }
    // Last known duration per episode id, filled by the polling loop and read when the engine
    // moves to another episode.
    val bolumSureleri = remember { mutableMapOf<String, Long>() }
    // Ids of episodes reached by moving forward in the queue; membership is sent as the fourth
    // flag to onIlerleme.
    val siradakiler = remember { mutableSetOf<String>() }
    var fare by remember { mutableStateOf(false) }
    var kontrollerAcik by remember { mutableStateOf(true) }
    var konum by remember { mutableLongStateOf(0L) }
    var sure by remember { mutableLongStateOf(0L) }
    // Null for anything but episodes; a non-null value makes the next-episode button and the Enter
    // shortcut active.
    var kalanSaniye by remember { mutableStateOf<Int?>(null) }
    val odak = remember { FocusRequester() }
    val tamEkran = LocalTamEkran.current
    // Leaving the player always drops out of full screen if it is on.
    DisposableEffect(tamEkran) { onDispose { if (tamEkran.acik()) tamEkran.degistir() } }
    val ekranDondurme = LocalEkranDondurme.current
    // Rotation locking is offered only where supported and never on TV.
    val dondurme = ekranDondurme.takeIf { it.destekleniyor && !tv }
    // rememberUpdatedState lets the dispose below release whichever handle is current at disposal
    // rather than the first one.
    val sonDondurme by rememberUpdatedState(ekranDondurme)
    DisposableEffect(Unit) { onDispose { sonDondurme.serbestBirak() } }
    val canliYonetim = if (canli) canliYayinYonetimi(motor, icerik) else null
    // Keyed on the id, so every channel switch is reported as a new viewing.
    LaunchedEffect(icerik.id) { model.izleniyor(hesap, icerik) }
    DisposableEffect(Unit) { onDispose { model.izlemeUyarisiKapat() } }
    val uyari by model.izlemeUyarisi.collectAsState()
    // A new warning restarts the wait; after 10 s it is closed in the model.
    LaunchedEffect(uyari) {
        if (uyari != null) {
            delay(IZLEME_UYARISI_SURESI_MS)
            model.izlemeUyarisiKapat()
        }
    }
    if (!canli) {
        LaunchedEffect(Unit) {
            // Episodes hand the whole list to the engine as a queue starting at baslangic; a film
            // opens alone at index 0, both at the saved start position.
            if (bolumMu) motor.siraAc(liste.map { it.akisAdresi }, baslangic, baslangicKonumMs)
            else motor.siraAc(listOf(icerik.akisAdresi), 0, baslangicKonumMs)
        }
        // Motor sıradaki bölüme geçince biten bölüm izlendi sayılır ve sıra güncellenir.
        LaunchedEffect(durum.sira) {
            // Until the engine has opened the queue (acilis 0) its sira is the initial 0, not the
            // started episode, so that value is skipped.
            if (!bolumMu || durum.acilis == 0) return@LaunchedEffect
            // Example: sira 2 and the engine moves to 3; episode 2 is reported with the value from
            // izlendiSuresi as both position and duration, and the id of episode 3 is added to
            // siradakiler.
            val eski = liste.getOrNull(sira)
            SonrakiBolum.izlendiSuresi(sira, durum.sira, eski?.let { bolumSureleri[it.id] })?.let { s ->
                if (eski != null) onIlerleme(eski, s, s, false, false)
            }
            // Only forward moves mark the new episode; stepping back to an earlier one leaves
            // siradakiler unchanged.
            if (durum.sira > sira) liste.getOrNull(durum.sira)?.let { siradakiler.add(it.id) }
            sira = durum.sira
        }
        // The loop and dispose below are started once, so they read the current item through this
        // updated state.
        val sonIcerik by rememberUpdatedState(icerik)
        LaunchedEffect(Unit) {
            while (true) {
                delay(ILERLEME_KAYIT_MS)
                // Saves every 10 s but only while playing; the last flag is false here and true
                // only in the final save on dispose.
                if (motor.durum.value.oynuyor) {
                    onIlerleme(sonIcerik, motor.konumMs, motor.sureMs, siradakiler.contains(sonIcerik.id), false)
                }
            }
        }
        DisposableEffect(Unit) {
            onDispose {
                // Skipped when no duration was ever polled; it uses the polled konum and sure,
                // which may be up to one polling interval old.
                if (sure > 0L) onIlerleme(sonIcerik, konum, sure, siradakiler.contains(sonIcerik.id), true)
            }
        }
    }
    ArkaPlandaDuraklat(motor, canli)
    // While playing, Windows is kept from dimming the screen; the request is renewed in time.
    LaunchedEffect(durum.oynuyor) {
        while (durum.oynuyor) {
            EkranUyanik.uyandir()
            delay(EkranUyanik.ARALIK_MS)
        }
    }
    LaunchedEffect(motor) {
        while (true) {
            // Copying engine values into state here is what recomposes the seek bar and remaining
            // time.
            konum = motor.konumMs
            sure = motor.sureMs
            // A duration is stored only while the engine is on the same queue index as sira, so
            // during a switch it is not filed under the wrong episode.
            if (bolumMu && sure > 0L && motor.durum.value.sira == sira) {
                liste.getOrNull(sira)?.let { bolumSureleri[it.id] = sure }
            }
            kalanSaniye = if (bolumMu) SonrakiBolum.kalanSaniye(sure, konum, motor.sonrakiVar) else null
            delay(KONUM_YOKLAMA_MS)
        }
    }
    // Kontroller her tetikte açılır, oynatma sürüyorsa süre sonunda gizlenir.
    LaunchedEffect(kontrolTetik, durum.oynuyor) {
        // Keyed on durum.oynuyor too, so pausing restarts the timer; the check after the delay
        // keeps controls visible while paused.
        kontrollerAcik = true
        delay(KONTROL_SURESI_MS)
        if (motor.durum.value.oynuyor) kontrollerAcik = false
    }
    // Each new item, including a channel switch, brings the controls up.
    LaunchedEffect(icerik) { kontrolTetik++ }
    val panelAcik = sesPaneli || kanalListesi || bilgiPaneli ||
        yayinAkisiKanali != null
    LaunchedEffect(panelAcik) {
        // When every panel closes, focus returns to the Box so its key handler receives keys
        // again; runCatching absorbs a request made before the node is attached.
        if (!panelAcik) runCatching { odak.requestFocus() }
    }
    // Now/next data is fetched only for live channels and refreshed every minute; switching
    // channels restarts the loop with the new id.
    val akis by produceState<SimdiSonra?>(null, icerik.id, canli) {
        if (!canli) return@produceState
        while (true) {
            value = model.simdiSonra(hesap, icerik)
            delay(AKIS_TAZELEME_MS)
        }
    }
    DisposableEffect(Unit) {
        onDispose {
            model.sesPaneliAc(false)
            model.bilgiPaneliAc(false)
        }
    }
    val numara = rememberNumaraGirisi { no ->
        val hedef = no - 1
        if (hedef in kanallar.indices) {
            sira = hedef
            kontrolTetik++
        }
    }
    val sonrakiGorunur = kalanSaniye != null
    // Set by FilmKontrolleri through onCubukOdagi while focus is inside its control bar.
    var cubukta by remember { mutableStateOf(false) }
    val ilkDugme = remember { FocusRequester() }
    // Increments ask for focus on the bar's first button; 0 means no request yet, so the first run
    // of the effect does nothing.
    var cubugaIstek by remember { mutableIntStateOf(0) }
    // Çubuk ölçülüp yerleşsin diye iki kare beklenip ilk düğmeye odaklanılır.
    LaunchedEffect(cubugaIstek) {
        if (cubugaIstek == 0) return@LaunchedEffect
        withFrameNanos { }
        withFrameNanos { }
        runCatching { ilkDugme.requestFocus() }
    }
    // Film controls are shown while the auto-hide timer is open or whenever playback is paused.
    val filmKontrolGorunur = kontrollerAcik || !durum.oynuyor
    LaunchedEffect(filmKontrolGorunur) {
        // If the bar hides while it holds focus, focus moves back to the Box so keys are not lost
        // in hidden buttons.
        if (!filmKontrolGorunur && cubukta) runCatching { odak.requestFocus() }
    }

    fun kanalDegistir(yon: Int) {
        val adet = kanallar.size
        if (adet == 0) return
        // mod wraps both ways: with 5 channels, index 0 and direction -1 gives 4, and index 4 and
        // +1 gives 0.
        sira = (sira + yon).mod(adet)
    }

    fun oynatDuraklat() {
        if (motor.durum.value.oynuyor) motor.duraklat() else motor.oynat()
        kontrolTetik++
    }

    fun sar(farkMs: Long) {
        // Clamped at the start: at 4000 ms, seeking back 10000 ms goes to 0.
        motor.sar((motor.konumMs + farkMs).coerceAtLeast(0L))
        kontrolTetik++
    }

    fun sesPaneliniAc(): Boolean {
        model.sesPaneliAc(true)
        // Always true, so callers that return its value mark the key as consumed.
        return true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(odak)
            .focusable()
            .onPreviewKeyEvent { olay ->
                if (panelAcik || olay.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false

                // Canlıda rakam tuşları kanal numarası olarak biriktirilir.
                if (canli) {
                    // Digits are taken before the control-bar check, so number entry works
                    // wherever focus is.
                    val rak = rakam(olay)
                    if (rak != null) { numara.bas(rak); return@onPreviewKeyEvent true }
                }
                // Odak kontrol çubuğundayken yalnız bu tuşlar ele alınır.
                if (cubukta) {
                    // Any key while in the bar keeps the controls visible.
                    kontrolTetik++
                    return@onPreviewKeyEvent when (olay.key) {
                        // Up and Back leave the bar; Down is consumed so focus cannot move past
                        // the bar; other keys return false and reach the bar's buttons.
                        Key.DirectionUp, Key.Back -> { try { odak.requestFocus() } catch (_: Throwable) {}; true }
                        Key.DirectionDown -> true
                        Key.Menu -> sesPaneliniAc()
                        Key.MediaPlayPause -> { oynatDuraklat(); true }
                        else -> false
                    }
                }
                when (olay.key) {
                    Key.Menu -> sesPaneliniAc()
                    Key.Info -> {
                        if (!canli) model.bilgiPaneliAc(true)
                        else if (model.yayinAkisiVarMi(hesap, icerik)) model.yayinAkisiPaneliAc(icerik)
                        true
                    }
                    Key.DirectionUp, Key.ChannelUp, Key.PageUp -> {
                        // Live: up means previous channel; on demand, Up opens the info panel only
                        // when controls are already visible, otherwise it just shows them.
                        if (canli) kanalDegistir(-1)
                        else if (kontrollerAcik && olay.key == Key.DirectionUp) model.bilgiPaneliAc(true)
                        else kontrolTetik++
                        true
                    }
                    Key.DirectionDown, Key.ChannelDown, Key.PageDown -> {
                        // On demand, Down shows the controls and asks for focus on the bar's first
                        // button.
                        if (canli) kanalDegistir(1)
                        else if (olay.key == Key.DirectionDown) { kontrolTetik++; cubugaIstek++ }
                        else kontrolTetik++
                        true
                    }
                    Key.DirectionLeft, Key.MediaRewind -> {
                        if (!canli) sar(-SARMA_MS)
                        else if (!sesPaneliniAc()) kontrolTetik++
                        true
                    }
                    Key.DirectionRight, Key.MediaFastForward -> {
                        if (!canli) sar(SARMA_MS)
                        else if (!sesPaneliniAc()) kontrolTetik++
                        true
                    }
                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter, Key.Spacebar, Key.MediaPlayPause -> {
                        when {
                            // Order matters: a live error is retried first, then a visible
                            // next-episode prompt wins, then live opens the channel list, else
                            // playback toggles.
                            canliYonetim?.hataVar == true -> canliYonetim.tekrarDene()
                            // Boşluk ve oynat/duraklat tuşu sonraki bölüme geçirmez, oynatmayı değiştirir.
                            sonrakiGorunur && olay.key != Key.Spacebar && olay.key != Key.MediaPlayPause -> motor.sonrakine()
                            canli -> model.kanalListesiAc(true)
                            else -> oynatDuraklat()
                        }
                        true
                    }
                    // On demand, Next asks the engine for the next queue item; Previous does
                    // nothing outside live.
                    Key.MediaNext -> { if (canli) kanalDegistir(1) else motor.sonrakine(); true }
                    Key.MediaPrevious -> { if (canli) kanalDegistir(-1); true }
                    // Returns whether full screen is supported, so F is left unconsumed where it
                    // does nothing.
                    Key.F -> { if (tamEkran.destekleniyor) tamEkran.degistir(); tamEkran.destekleniyor }
                    else -> false
                }
            }
            .pointerInput(Unit) {
                // Reads raw events without consuming them, so the tap detector below still sees
                // the same presses.
                awaitPointerEventScope {
                    while (true) {
                        val olay = awaitPointerEvent()
                        if (olay.type == PointerEventType.Move) {
                            // fare stays true once the mouse moves, which lets the channel strip
                            // show mouse buttons on TV as well.
                            fare = true
                            kontrolTetik++
                        }
                    }
                }
            }
            .pointerInput(tamEkran) {
                // Keyed on tamEkran so the gesture handlers are rebuilt with the current
                // full-screen object.
                detectTapGestures(
                    onDoubleTap = {
                        if (tamEkran.destekleniyor) tamEkran.degistir()
                        else if (!canli) oynatDuraklat()
                    },
                    onTap = {
                        if (tamEkran.destekleniyor) {
                            // With full-screen support, a single tap toggles playback on demand
                            // and only shows controls on live.
                            if (!canli) oynatDuraklat() else kontrolTetik++
                        } else {
                            // Without full-screen support, a tap toggles the controls, and opening
                            // them restarts the hide timer.
                            kontrollerAcik = !kontrollerAcik
                            if (kontrollerAcik) kontrolTetik++
                        }
                    },
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        VideoYuzeyi(motor, Modifier.fillMaxSize())
        // The spinner is hidden once an error exists, so it never covers the error box.
        if (durum.tamponda && durum.hata == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
        }
        // For live channels the live manager's message and error flag replace the engine's; the
        // error code is shown only when it is an error.
        val mesaj = if (canliYonetim != null) canliYonetim.mesaj else durum.hata?.mesaj
        val hataVar = canliYonetim?.hataVar ?: (durum.hata != null)
        // Retry goes to the live manager on live channels and to an engine reload otherwise.
        if (mesaj != null) MesajKutusu(mesaj, if (hataVar) durum.hataKodu else null, hataVar, tv,
                { if (canliYonetim != null) canliYonetim.tekrarDene() else motor.yenile() },
                Modifier.align(Alignment.Center))
        uyari?.let {
            MesajKutusu(it, null, false, tv, {}, Modifier.align(Alignment.TopCenter).padding(top = 24.dp))
        }
        if (canli) {
            KanalSeridi(kontrollerAcik, icerik, sira, kanallar.size, !tv || fare,
                onOnceki = { kanalDegistir(-1) },
                onSonraki = { kanalDegistir(1) },
                onGeri = { model.geri() },
                tamEkran = tamEkran,
                onAyarlar = { model.sesPaneliAc(true) },
                onListe = { model.kanalListesiAc(true) },
                dondurme = dondurme,
                modifier = Modifier.align(Alignment.BottomCenter),
                akis = akis)
        } else {
            FilmKontrolleri(
                filmKontrolGorunur, icerik.ad, durum.oynuyor, konum, sure, sonrakiVar = bolumMu && motor.sonrakiVar,
                onGeri = { model.geri() },
                onOynatDuraklat = { oynatDuraklat() },
                onSar = { farkMs -> sar(farkMs) },
                onKonumaGit = { hedefMs -> motor.sar(hedefMs); kontrolTetik++ },
                onSonraki = { motor.sonrakine() },
                tamEkran = tamEkran,
                tv = tv,
                onAyarlar = { model.sesPaneliAc(true) },
                onBilgi = { model.bilgiPaneliAc(true) },
                dondurme = dondurme,
                ilkDugme = ilkDugme,
                onCubukOdagi = { cubukta = it })
        }
        // Picking from the list replaces kanallar with the list the channel came from, so later
        // up/down and numbers move within it.
        if (canli && kanalListesi) CanliKanalListesi(vitrin, icerik, kanallar,
            onKanalSec = { yeniListe, secilen ->
                model.kanalListesiAc(false)
                kanallar = yeniListe
                sira = secilen
                kontrolTetik++
            },
            onKapat = { model.kanalListesiAc(false) })
        if (canli) NumaraKutusu(numara.metin, Modifier.align(Alignment.TopEnd))
        if (sesPaneli) SesPaneli(model, hesap, motor)
        // Past programmes are offered only for channels with archive days above zero; otherwise
        // the panel gets null.
        yayinAkisiKanali?.let { kanal ->
            YayinAkisiPaneli(
                kanal.ad,
                { model.programlar(hesap, kanal) },
                if (kanal.arsivGun > 0) suspend { model.gecmisProgramlar(hesap, kanal) } else null,
                { program -> model.arsivdenOynat(hesap, kanal, program) },
            ) { model.yayinAkisiPaneliAc(null) }
        }
        if (bilgiPaneli && !canli) BilgiPaneli(model, hesap, icerik) { model.bilgiPaneliAc(false) }
        // sonrakiAd is null on the last episode because getOrNull runs past the list end.
        if (bolumMu) SonrakiBolumDugmesi(
            kalanSaniye = kalanSaniye,
            sonrakiAd = liste.getOrNull(sira + 1)?.ad,
            onClick = { motor.sonrakine() },
            modifier = Modifier.align(Alignment.BottomEnd),
        )
    }
}

/**
 * Controls hide after this long without input while playing.
 */
private const val KONTROL_SURESI_MS = 4000L
/**
 * Polling interval for position, duration and remaining seconds.
 */
private const val KONUM_YOKLAMA_MS = 500L
/**
 * Step for one seek by key or bar button.
 */
private const val SARMA_MS = 10_000L
/**
 * Interval between periodic progress saves while playing.
 */
private const val ILERLEME_KAYIT_MS = 10_000L
/**
 * How long a watch warning stays on screen.
 */
private const val IZLEME_UYARISI_SURESI_MS = 10_000L
/**
 * Refresh interval for live now/next data.
 */
private const val AKIS_TAZELEME_MS = 60_000L

@Composable
private fun ArkaPlandaDuraklat(motor: VideoMotoru, canli: Boolean) {
    // Uses the current owner's lifecycle, so the observer is attached again if that owner or the
    // engine changes.
    val yasam = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(yasam, motor) {
        arkaPlanEfektiOlustur(yasam, motor, canli, this)
    }
}

/**
 * Uygulama arka plana geçince (ON_STOP) filmi/bölümü duraklatır. Canlı yayın duraklatılmaz:
 * bırakıldığı yerden sürdürülemez.
 */
private fun arkaPlanEfektiOlustur(
    yasam: Lifecycle,
    motor: VideoMotoru,
    canli: Boolean,
    kapsam: DisposableEffectScope,
): DisposableEffectResult {
    // Only ON_STOP is acted on; other events and live playback are ignored.
    val gozlemci = LifecycleEventObserver { _, olay ->
        if (olay == Lifecycle.Event.ON_STOP && !canli) motor.duraklat()
    }
    yasam.addObserver(gozlemci)
    // The observer is handed back with its lifecycle inside the effect result that
    // DisposableEffect keeps until disposal.
    return ArkaPlandaDuraklatSonucu(yasam, gozlemci)
}

private fun icerikSecildi(icerik: Icerik, sure: Long, konum: Long, oynuyor: Boolean, tamEkran: Boolean) {}

// --- OynaticiEkrani yan etki fabrikaları ---

private fun DisposableEffectScope.sonDondurmeyiBirakanEfekt(
    sonDondurme: State<() -> Unit>
) = onDispose {
    // Calls the function currently held in the state at disposal time.
    sonDondurme.value()
}

/**
 * Reports progress once at disposal, and only when an item is set; the final flag is always true
 * here.
 */
private fun DisposableEffectScope.ilerlemeyiBildirenEfekt(
    onIlerleme: (Icerik, Long, Long, Boolean, Boolean) -> Unit,
    siradakiler: Set<String>,
    sure: MutableLongState,
    sonIcerik: State<Icerik?>,
    konum: MutableLongState
) = onDispose {
    sonIcerik.value?.let { icerik ->
        onIlerleme(icerik, sure.longValue, konum.longValue, siradakiler.isNotEmpty(), true)
    }
}

/**
 * Forwards an archive programme choice to the model for the given account and channel.
 */
private fun programSecildi(
    model: UygulamaModeli,
    hesap: Hesap,
    kanal: Icerik,
    program: Program
) = model.arsivdenOynat(hesap, kanal, program)

/**
 * These readers return the current value of a state holder without subscribing beyond the read
 * itself.
 */
private fun ayarOku(ayar: State<CihazAyarlari>) = ayar.value

private fun sesPaneliAcik(sesPaneli: State<Boolean>) = sesPaneli.value

private fun bilgiPaneliAcik(bilgiPaneli: State<Boolean>) = bilgiPaneli.value

private fun profilAyarlariOku(profilAyari: State<Map<String, ProfilAyarlari>>) = profilAyari.value

/**
 * Reads and writes go through intValue, avoiding boxing of the index.
 */
private fun siraOku(sira: MutableIntState) = sira.intValue

private fun siraYaz(sira: MutableIntState, i: Int) {
    sira.intValue = i
}
