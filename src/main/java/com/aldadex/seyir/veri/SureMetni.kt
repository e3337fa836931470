/*
 * Formats a millisecond duration as m:ss or h:mm:ss, dropping leftover milliseconds.
 */
package com.aldadex.seyir.veri

/** Milisaniyeyi okunur kronometreye çevirir: 0:07 · 5:41 · 1:02:33. */
fun sureMetni(ms: Long): String {
    // Negative input clamps to 0:00.
    val toplam = (ms.coerceAtLeast(0)) / 1000
    val s = toplam % 60
    val d = (toplam % 3600) / 60
    val sa = toplam / 3600
    val ss = s.toString().padStart(2, '0')
    return if (sa > 0) "$sa:${d.toString().padStart(2, '0')}:$ss" else "$d:$ss"
}
