package com.aldadex.seyir.ag

import androidx.compose.runtime.internal.StabilityInferred

import java.net.InetAddress
import java.util.concurrent.TimeUnit

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * Uygulamanın ağ katmanı: DNS-over-HTTPS çözücüsü (Cloudflare, yedekte
 * Google, en son sistem DNS'i) ve bunu kullanan ortak OkHttp istemcisi.
 */
object GuvenliAg {

    // DoH istemcisi, çözücü kurulurken kullanıldığı için ondan önce hazırlanır.
    private val dnsIstemcisi = OkHttpClient.Builder()
        .connectTimeout(DNS_SN, TimeUnit.SECONDS)
        .readTimeout(DNS_SN, TimeUnit.SECONDS)
        .build()

    // -Dloca.doh=http://127.0.0.1:PORT/dns-query points both DoH resolvers at a local stand-in, so
    // neither the public DoH hosts nor their bootstrap addresses are ever contacted.
    private val yerelDoh: String? = System.getProperty("loca.doh")

    val cozucu = GuvenliCozucu(
        birincil = doh(
            "https://cloudflare-dns.com/dns-query",
            "1.1.1.1", "1.0.0.1",
        ),
        yedek = doh(
            "https://dns.google/dns-query",
            "8.8.8.8", "8.8.4.4",
        ),
        son = Dns.SYSTEM,
    )

    /** Çözücünün açık/kapalı durumu; doğrudan çözücüye yansır. */
    var acik: Boolean
        get() = cozucu.acik
        set(deger) { cozucu.acik = deger }

    /** Boşsa isteklerin User-Agent başlığına dokunulmaz. */
    @Volatile
    var kullaniciAracisi: String? = null

    /** Tüm uygulamanın ortak ağ istemcisi. */
    val istemci: OkHttpClient = OkHttpClient.Builder()
        .dns(cozucu)
        // Ayarlıysa User-Agent başlığını her isteğe ekler.
        .addInterceptor(Interceptor { zincir ->
            val ua = kullaniciAracisi
            // The User-Agent is read once into ua, so a change made during the request cannot
            // split the null check from its use.
            val istek = zincir.request()
            // header() replaces any existing User-Agent instead of adding a second one.
            zincir.proceed(
                if (ua == null) istek
                else istek.newBuilder().header("User-Agent", ua).build(),
            )
        })
        .connectTimeout(BAGLANTI_SN, TimeUnit.SECONDS)
        .readTimeout(OKUMA_SN, TimeUnit.SECONDS)
        .followSslRedirects(true)
        .build()

    /**
     * Bootstrap addresses let the DoH host be reached without a plain DNS lookup, and IPv6 answers
     * are left out of the results.
     */
    private fun doh(adres: String, vararg ipler: String): Dns =
        DnsOverHttps.Builder()
            .client(dnsIstemcisi)
            .url((yerelDoh ?: adres).toHttpUrl())
            .bootstrapDnsHosts(ipler.map { InetAddress.getByName(it) }.takeIf { yerelDoh == null })
            .includeIPv6(false)
            .build()

    private const val BAGLANTI_SN = 15L
    private const val OKUMA_SN = 60L
    /**
     * Applies to both connect and read on each DoH query.
     */
    private const val DNS_SN = 5L
}
