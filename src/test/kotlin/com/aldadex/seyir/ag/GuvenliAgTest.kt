/*
 * Runs metinIndir against real loopback sockets. One test records the User-Agent header that a
 * local HttpServer receives. The other points at a port with no listener. The companion's init
 * calls yerelDoh once, before any test runs. kullaniciAracisiAyarla changes process-wide state, so
 * the first test resets it to null in finally.
 */
package com.aldadex.seyir.ag

import com.aldadex.seyir.yerelDoh
import com.aldadex.seyir.kullaniciAracisiAyarla
import com.aldadex.seyir.metinIndir
import com.aldadex.seyir.veri.KatalogHatasi
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking

/** Downloads through the shared client (GuvenliAg.istemci) to loopback servers. */
class GuvenliAgTest {

    @Test
    fun `kullanici aracisi ayari istege ulasir, bos deger varsayilana doner`() = runBlocking<Unit> {
        val gelen = mutableListOf<String?>()
        // Port 0 lets the OS choose a free port. The handler records each User-Agent in arrival
        // order, so the final list lines up with the two calls.
        val sunucu = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { d ->
                gelen += d.requestHeaders.getFirst("User-Agent")
                // The content length 2 matches the two bytes of "ok".
                d.sendResponseHeaders(200, 2)
                d.responseBody.use { it.write("ok".toByteArray()) }
            }
            start()
        }
        try {
            val adres = "http://127.0.0.1:${sunucu.address.port}/"
            // The surrounding spaces are trimmed, giving "VLC/3.0". The blank value two lines down
            // gives the default "Loca/0.1".
            kullaniciAracisiAyarla(" VLC/3.0 ")
            assertEquals("ok", metinIndir(adres))
            kullaniciAracisiAyarla("  ")
            metinIndir(adres)
            assertEquals(listOf<String?>("VLC/3.0", "Loca/0.1"), gelen)
        } finally {
            kullaniciAracisiAyarla(null)
            sunucu.stop(0)
        }
    }

    @Test
    fun `ulasilamayan sunucu engel sayilmadan bildirilir`() = runBlocking<Unit> {
        // The socket is bound and closed at once, so the connection is refused and only the
        // unreachable-server message is expected.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val hata = assertFailsWith<KatalogHatasi> { metinIndir("http://127.0.0.1:$port/get.php") }
        assertEquals("Sunucuya ulaşılamadı. İnternet bağlantısını ve adresi kontrol edin.", hata.message)
    }

    private companion object {
        init {
            yerelDoh()
        }
    }
}
