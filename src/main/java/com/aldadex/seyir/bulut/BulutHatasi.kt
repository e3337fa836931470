/*
 * Defines an open exception type carrying a message and an optional cause, which defaults to null.
 */
package com.aldadex.seyir.bulut

open class BulutHatasi(mesaj: String, sebep: Throwable? = null) : Exception(mesaj, sebep)
