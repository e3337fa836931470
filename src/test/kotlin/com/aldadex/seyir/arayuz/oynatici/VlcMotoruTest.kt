/*
 * Drives a real VlcMotoru on a short local clip. It checks opening, frames, pixel colour,
 * duration, seeking, moving on through a queue, replay after the end, and two live-channel
 * fallbacks. Engine state is polled through bekle. motorla makes sure birak runs even when an
 * assertion fails. The live tests run canliYayinYonetimi inside a bare Composition driven by a
 * manual frame clock, so its result can be read without a window.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.io.File
import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The libVLC engine on a 4 s, 160x90 clip (blue picture, Turkish-tagged audio), opened as a file. */
class VlcMotoruTest {
    private val klip = "file://" + File("src/test/resources/oynatici/klip.mp4").absolutePath

    /**
     * Polls every 50 ms. After 15 s it throws IllegalStateException "zaman aşımı". A condition
     * that already holds returns at once.
     */
    private fun bekle(kosul: () -> Boolean) {
        val son = System.currentTimeMillis() + 15_000
        while (!kosul()) {
            check(System.currentTimeMillis() < son) { "zaman aşımı" }
            Thread.sleep(50)
        }
    }

    private fun motorla(blok: (VlcMotoru) -> Unit) {
        val motor = VlcMotoru()
        try { blok(motor) } finally { motor.birak() }
    }

    @Test
    fun `film acilir, kareler gelir, konum ilerler, ses parcasi adlanir`() = motorla { motor ->
        motor.siraAc(listOf(klip), 0)
        // More than three frames and over 500 ms played show decoding is under way before duration
        // and frames are checked.
        bekle { motor.kareSayaci.intValue > 3 && motor.konumMs > 500 }
        assertTrue(motor.durum.value.oynuyor)
        // The 4 s clip's duration may be off by up to half a second either way.
        assertTrue(motor.sureMs in 3_500..4_500, "süre ${motor.sureMs}")
        var piksel = 0
        var genislik = 0
        motor.kareyiCiz { kare ->
            genislik = kare.width
            // (80, 45) is the centre of the 160x90 frame. The low byte of the colour is checked as
            // blue and bits 16 to 23 as red.
            piksel = org.jetbrains.skia.Bitmap.makeFromImage(kare).getColor(80, 45)
        }
        assertEquals(160, genislik)
        // B,G,R,X bytes read as BGRA: the clip is blue.
        assertTrue((piksel and 0xFF) > 200 && (piksel shr 16 and 0xFF) < 60, "renk %08x".format(piksel))
        bekle { motor.parcalar.value.ses.isNotEmpty() }
        val ses = motor.parcalar.value.ses.single()
        assertEquals(Triple("Türkçe", "tr", true), Triple(ses.ad, ses.dil, ses.secili))
    }

    @Test
    fun `sar mutlak konuma gider`() = motorla { motor ->
        motor.siraAc(listOf(klip), 0)
        // A position inside 1..2000 ms is well before the 3000 ms target, so reaching at least
        // 3000 afterwards comes from the seek.
        bekle { motor.durum.value.oynuyor && motor.konumMs in 1..2_000 }
        motor.sar(3_000)
        bekle { motor.konumMs >= 3_000 }
    }

    @Test
    fun `sira sonunda kendiliginden sonraki ogeye gecer`() = motorla { motor ->
        // Started 3 s in, so the first item ends within a second.
        motor.siraAc(listOf(klip, klip), 0, 3_000)
        // Two items from index 0 means a next item exists. After the switch to index 1, acilis
        // counts two opens and no next item remains.
        assertTrue(motor.sonrakiVar)
        bekle { motor.durum.value.sira == 1 && motor.durum.value.oynuyor }
        assertEquals(2, motor.durum.value.acilis)
        assertTrue(!motor.sonrakiVar)
    }

    @Test
    fun `sonuna gelen film oynat ile bastan yeniden oynar`() = motorla { motor ->
        motor.siraAc(listOf(klip), 0, 3_000)
        // acilis 1 followed by oynuyor false means the single open reached its end. oynat must
        // open the clip again: the count becomes 2 and the position falls back under 2 s.
        bekle { motor.durum.value.acilis == 1 && motor.durum.value.oynuyor }
        bekle { !motor.durum.value.oynuyor }
        motor.oynat()
        bekle { motor.durum.value.oynuyor && motor.konumMs in 1..2_000 }
        assertEquals(2, motor.durum.value.acilis)
    }

    @Test
    fun `canli yayin acilamazsa yedek adrese gecer`() = motorla { motor ->
        val kapaliPort = ServerSocket(0).use { it.localPort }
        val kanal = kanal("http://127.0.0.1:$kapaliPort/canli.ts", yedek = klip)
        val canli = besteIle({ canliYayinYonetimi(motor, kanal) }) { motor.durum.value.oynuyor }
        // Two opens: the failed main address, then the backup; no retry message is left.
        assertEquals(2, motor.durum.value.acilis)
        assertNull(canli.mesaj)
    }

    @Test
    fun `motor yoksa canli kanal VLC kurulum mesajini gosterir`() {
        val kanal = kanal("http://127.0.0.1:1/canli.ts", yedek = "http://127.0.0.1:1/yedek.ts")
        // With MotorsuzMotor, the wait ends on hataVar, and the message must be the MOTOR_YOK
        // text.
        val canli = besteIle({ canliYayinYonetimi(MotorsuzMotor(), kanal) }) { it.hataVar }
        assertEquals(OynatmaHatasi.MOTOR_YOK.mesaj, canli.mesaj)
    }

    private fun kanal(adres: String, yedek: String) =
        Icerik("1", "Kanal", null, "k", adres, IcerikTuru.CANLI, yedekAdres = yedek)

    /** Runs [icerik] in a composition with no UI until [bitti] holds for its result. */
    private fun <T : Any> besteIle(icerik: @Composable () -> T, bitti: (T) -> Boolean): T = runBlocking {
        val saat = BroadcastFrameClock()
        // A child of the runBlocking job. Cancelling it in finally stops the recomposer loop, so
        // runBlocking can return.
        val is_ = Job(coroutineContext[Job])
        val recomposer = Recomposer(coroutineContext + saat + is_)
        // The recomposer recomposes only when saat sends a frame, which the loop below does every
        // 20 ms.
        launch(saat + is_) { recomposer.runRecomposeAndApplyChanges() }
        var sonuc: T? = null
        val beste = Composition(BosUygulayici, recomposer)
        beste.setContent { sonuc = icerik() }
        try {
            withTimeout(15_000) {
                // Each pass publishes snapshot writes so the recomposer sees state changes, then
                // sends a frame so the content recomposes and stores a new result. The loop ends
                // when bitti accepts the result, or after 15 s with a timeout exception.
                while (sonuc?.let(bitti) != true) {
                    Snapshot.sendApplyNotifications()
                    saat.sendFrame(System.nanoTime())
                    delay(20)
                }
            }
            // sonuc can't be null here, because the loop exits only once bitti has accepted it.
            sonuc!!
        } finally {
            beste.dispose()
            is_.cancel()
        }
    }

    /**
     * The composition emits no nodes, so every tree operation on the Unit root does nothing.
     */
    private object BosUygulayici : AbstractApplier<Unit>(Unit) {
        override fun insertTopDown(index: Int, instance: Unit) {}
        override fun insertBottomUp(index: Int, instance: Unit) {}
        override fun remove(index: Int, count: Int) {}
        override fun move(from: Int, to: Int, count: Int) {}
        override fun onClear() {}
    }
}
