package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.aldadex.seyir.veri.Icerik
import kotlinx.coroutines.delay

/**
 * Canlı yayınla sürekli izlemek için yönetim.
 *
 *  - Hata alırsa otomatik yeniden dener.
 *  - Yedek adres varsa onu dener; hiçbiri olmazsa hatayı bildirir.
 *  - Oynatıcı uzun süre tamponda kalırsa yeniden bağlanır.
 */
private const val AZAMI_DENEME = 3
private const val DENEME_ARALIGI_MS = 2000L

/** Oynatıcı uzun süre donmuş (yükleniyor) kalırsa yeniden bağlan — sonsuz takılmaya karşı. */
private const val TAKILMA_SINIRI_MS = 12000L

@Composable
fun canliYayinYonetimi(motor: VideoMotoru, icerik: Icerik): CanliDurum {
    val motorDurum by motor.durum.collectAsState()
    val yenidenTetik = remember { mutableIntStateOf(0) }
    // Keyed only on motor, so the same CanliDurum survives content changes. Its callback bumps
    // yenidenTetik, which resets the address, retry count and session and reruns the start effect.
    val canli = remember(motor) { CanliDurum { yenidenTetik.intValue++ } }

    // Aktif adres: önce ana, başarısız olursa yedek. İçerik değiştiğinde sıfırlanır.
    val aktifAdres = remember(icerik, yenidenTetik.intValue) { mutableStateOf(icerik.akisAdresi) }
    val deneme = remember(icerik, yenidenTetik.intValue) { mutableIntStateOf(0) }

    // Bu kompozisyonun açtığı oynatıcı oturumu. Yalnız bu oturumun (== bu sayı)
    // hatası toparlanır; eski bir oturumun hatası yok sayılır.
    val benimAcilisim = remember(icerik, yenidenTetik.intValue) { mutableIntStateOf(-1) }

    // Başlat / yeniden başlat.
    LaunchedEffect(icerik, yenidenTetik.intValue) {
        canli.mesaj = null
        canli.hataVar = false
        yayinAc(motor, benimAcilisim, aktifAdres.value)
    }

    // Hatayı yönet — yalnız bu kompozisyonun oynatıcı oturumu hata verdiyse.
    LaunchedEffect(motorDurum.hata, motorDurum.acilis, icerik, yenidenTetik.intValue) {
        val hata = motorDurum.hata ?: return@LaunchedEffect
        // Errors from an older player session are ignored, so a late error cannot restart a stream
        // that has already been replaced.
        if (motorDurum.acilis != benimAcilisim.intValue) return@LaunchedEffect
        val yedek = icerik.yedekAdres
        // Without an engine neither the backup nor a retry can help, so its message shows at once.
        if (hata == OynatmaHatasi.MOTOR_YOK) deneme.intValue = AZAMI_DENEME
        when {
            // 1) Ana adres tükendiyse ve yedek varsa onu dene.
            yedek != null && aktifAdres.value != yedek && deneme.intValue == 0 -> {
                aktifAdres.value = yedek
                yayinAc(motor, benimAcilisim, yedek)
            }
            // 2) Az sayıda otomatik yeniden dene.
            deneme.intValue < AZAMI_DENEME -> {
                deneme.intValue++
                canli.mesaj = "Yeniden bağlanılıyor (${deneme.intValue}/$AZAMI_DENEME)…"
                // The delay grows linearly with the attempt number: 2000, 4000, then 6000 ms.
                delay(DENEME_ARALIGI_MS * deneme.intValue)
                yayinAc(motor, benimAcilisim, aktifAdres.value)
            }
            // 3) Olmadı → hatayı göster.
            else -> {
                canli.mesaj = hata.mesaj
                canli.hataVar = true
            }
        }
    }

    // Tekrar oynamaya başladıysa hata sayacını sıfırla.
    LaunchedEffect(motorDurum.oynuyor) {
        if (motorDurum.oynuyor) {
            // Resetting here gives a later failure a full new set of retries.
            deneme.intValue = 0
            canli.mesaj = null
            canli.hataVar = false
        }
    }

    // Takılma koruması: oynatıcı hata vermeden TAKILMA_SINIRI_MS boyunca
    // tamponda (yükleniyor) kalırsa otomatik yeniden bağlan.
    LaunchedEffect(motorDurum.tamponda, icerik) {
        // This effect restarts whenever tamponda changes, so leaving buffering cancels the pending
        // wait.
        if (!motorDurum.tamponda || motorDurum.hata != null) return@LaunchedEffect
        delay(TAKILMA_SINIRI_MS)
        while (true) {
            val su = motor.durum.value
            if (!(su.tamponda && su.hata == null)) break
            canli.mesaj = "Yayın yavaş geliyor, yeniden bağlanılıyor…"
            motor.yenile()
            // Take the refreshed session's number so its errors still pass the check above.
            benimAcilisim.intValue = motor.durum.value.acilis
            // Yeniden bağlandıktan sonra hâlâ donmuşsa aralıkla tekrar dene.
            if (!(motorDurum.tamponda && motorDurum.hata == null)) break
            delay(TAKILMA_SINIRI_MS)
        }
    }

    return canli
}

private fun yayinAc(motor: VideoMotoru, benimAcilisim: MutableIntState, adres: String) {
    motor.canliAc(adres)
    // Recorded right after opening, so the error handler accepts only this session's errors.
    benimAcilisim.intValue = motor.durum.value.acilis
}
