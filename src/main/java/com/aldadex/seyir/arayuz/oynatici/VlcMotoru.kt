package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.nativeCanvas
import com.aldadex.seyir.Gunluk
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode
import java.util.Locale

private const val ETIKET = "VLC"

/**
 * Dil kodunu ve, boş değilse ve koddan farklıysa, üç harfli ISO karşılığını
 * virgülle ayrılmış olarak döndürür.
 */
private fun dilListesi(kod: String): String {
    // isO3Language throws when no three-letter code exists; the resulting null leaves only kod,
    // e.g. "tr" gives "tr,tur".
    val ucHarf = runCatching { Locale.forLanguageTag(kod).isO3Language }.getOrNull()
    return listOfNotNull(kod, ucHarf?.takeIf { it.isNotBlank() && it != kod }).joinToString(",")
}

/**
 * Bileşim boyunca yaşayan bir video motoru oluşturur; bileşimden çıkınca
 * motor bırakılır.
 */
@Composable
fun rememberVideoMotoru(): VideoMotoru {
    val motor: VideoMotoru = remember {
        // VLC başlatılamazsa uyarı günlüğe yazılır ve motorsuz yedeğe düşülür.
        runCatching<VideoMotoru> { VlcMotoru() }
            .onFailure { Gunluk.uyar(ETIKET, "VLC başlatılamadı", it) }
            .getOrElse { MotorsuzMotor() }
    }
    // Keyed on the remembered engine, so birak runs once, when the composable leaves composition.
    DisposableEffect(motor) {
        onDispose { motor.birak() }
    }
    return motor
}

/**
 * Motorun son karesini tuvale sığdırarak (oran koruyarak, ortalanmış) çizer.
 * Motor bir [VlcMotoru] değilse hiçbir şey çizilmez.
 */
@Composable
fun VideoYuzeyi(motor: VideoMotoru, modifier: Modifier) {
    val vlc = motor as? VlcMotoru
    Canvas(modifier = modifier) {
        if (vlc == null) return@Canvas
        // Yeni kareyle yeniden çizimi tetikle (okuma çizim kapsamında, böylece
        // sayaç değişince Canvas yeniden çizilir).
        vlc.kareSayaci.intValue
        vlc.kareyiCiz { kare: Image ->
            val olcek = minOf(size.width / kare.width, size.height / kare.height)
            val hedef = Size(kare.width * olcek, kare.height * olcek)
            val sol = Offset((size.width - hedef.width) / 2, (size.height - hedef.height) / 2)
            // The source is the whole frame; only the destination is scaled and centred.
            val rect = Rect.makeWH(kare.width.toFloat(), kare.height.toFloat())
            drawContext.canvas.nativeCanvas.drawImageRect(
                kare,
                rect,
                Rect.makeXYWH(sol.x, sol.y, hedef.width, hedef.height),
                SamplingMode.LINEAR,
                null,
                true,
            )
        }
    }
}

/** Ses çıkışının kanal sayısı burada bildirilmez; her zaman `null`. */
@Composable
fun rememberSesCikisKanalSayisi(): Int? = null
