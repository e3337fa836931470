package com.aldadex.seyir.ag

import com.aldadex.seyir.TaslakSunucu
import java.net.InetAddress
import java.net.ServerSocket
import java.net.UnknownHostException
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * The resolver's rules against the DoH stand-in (stubs/doh.py). A second stand-in plays the
 * system (ISP) resolver: it answers iptv.loca.test with another address and engelli.loca.test with
 * the ISP's block address.
 */
class GuvenliCozucuTest {
    private val doh = TaslakSunucu("doh.py")
    private val isp = TaslakSunucu(
        "doh.py", "--bos", "--ad", "iptv.loca.test=127.0.0.7", "--ad", "engelli.loca.test=195.175.254.2",
    )
    /** A loopback port nothing listens on: a DoH resolver that cannot be reached. */
    private val olu = "http://127.0.0.1:${ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }}"

    @AfterTest
    fun kapat() {
        doh.close()
        isp.close()
    }

    /**
     * IPv6 is off, so ip() sees only A records. Its single() fails if a name has more or fewer
     * than one address.
     */
    private fun cozucu(adres: String): Dns = DnsOverHttps.Builder()
        .client(OkHttpClient())
        .url("$adres/dns-query".toHttpUrl())
        .includeIPv6(false)
        .build()

    private fun Dns.ip(ad: String) = lookup(ad).single().hostAddress

    @Test
    fun `acikken DoH yaniti, kapaliyken yalniz sistem`() {
        // While acik is true the primary answers. Once it is false, only the system resolver is
        // asked.
        val c = GuvenliCozucu(cozucu(doh.adres), cozucu(doh.adres), cozucu(isp.adres))
        assertEquals("127.0.0.1", c.ip("iptv.loca.test"))
        c.acik = false
        assertEquals("127.0.0.7", c.ip("iptv.loca.test"))
        // resim.loca.test is known only to the DoH resolver.
        assertFailsWith<UnknownHostException> { c.lookup("resim.loca.test") }
    }

    @Test
    fun `DoH ulasilamazsa yedek, o da olmazsa sistem`() {
        // A dead primary falls to the backup. With both dead, the system resolver answers, and a
        // name it lacks ends in UnknownHostException.
        assertEquals("127.0.0.1", GuvenliCozucu(cozucu(olu), cozucu(doh.adres), cozucu(isp.adres)).ip("iptv.loca.test"))
        val sistemeKalan = GuvenliCozucu(cozucu(olu), cozucu(olu), cozucu(isp.adres))
        assertEquals("127.0.0.7", sistemeKalan.ip("iptv.loca.test"))
        assertFailsWith<UnknownHostException> { sistemeKalan.lookup("yok.loca.test") }
    }

    @Test
    fun `yanit onbellekten gelir`() {
        val kendi = TaslakSunucu("doh.py")
        // Backup and system both use the dead port, so after kendi closes, the second lookup can
        // succeed only from the cache.
        val c = GuvenliCozucu(cozucu(kendi.adres), cozucu(olu), cozucu(olu))
        assertEquals("127.0.0.1", c.ip("iptv.loca.test"))
        kendi.close()
        assertEquals("127.0.0.1", c.ip("iptv.loca.test"))
    }

    @Test
    fun `sistem engel adresi verirse engelli sayilir`() {
        // Only the system resolver is asked. The result is true only when that resolver returns
        // the block address for a name. The block address passed in as a literal IP gives false.
        val c = GuvenliCozucu(cozucu(olu), cozucu(olu), cozucu(isp.adres))
        assertTrue(c.sistemEngelliyor("engelli.loca.test"))
        assertFalse(c.sistemEngelliyor("iptv.loca.test"))
        assertFalse(c.sistemEngelliyor("yok.loca.test"))
        assertFalse(c.sistemEngelliyor("195.175.254.2"))
    }
}
