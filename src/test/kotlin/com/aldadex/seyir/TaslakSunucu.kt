package com.aldadex.seyir

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts a stand-in from stubs/ (`python3 stubs/<betik> --port 0 …`) on a free loopback port for a
 * test, and stops it on [close] (or when the test JVM ends). The stand-in prints `PORT <n>` as its first
 * line; its log goes to the temp folder, so no stand-in holds the build's output open.
 */
class TaslakSunucu(betik: String, vararg argumanlar: String) : AutoCloseable {
    private val surec: Process = ProcessBuilder(listOf("python3", "stubs/$betik", "--port", "0") + argumanlar)
        .directory(File(System.getProperty("user.dir")))
        .redirectError(File(System.getProperty("java.io.tmpdir"), "taslak-$betik.log"))
        .start()

    val port: Int = surec.inputStream.bufferedReader().readLine()
        ?.removePrefix("PORT ")?.trim()?.toIntOrNull()
        ?: error("$betik did not start")

    init {
        Runtime.getRuntime().addShutdownHook(Thread { surec.destroy() })
    }

    val adres: String get() = "http://127.0.0.1:$port"

    override fun close() {
        surec.destroy()
        surec.waitFor(5, TimeUnit.SECONDS)
    }
}

/**
 * Points secure DNS at a DoH stand-in kept for the whole test run. GuvenliAg reads `loca.doh` once,
 * so whichever test class loads it first sets it.
 */
fun yerelDoh() {
    if (System.getProperty("loca.doh") == null) System.setProperty("loca.doh", "${TaslakSunucu("doh.py").adres}/dns-query")
}
