@file:JvmName("GuvenliAgKt")

package com.aldadex.seyir.ag

/** Önbellek süresi (10 dakika). */
private const val ONBELLEK_MS = 10 * 60_000L
