package com.aldadex.seyir.ag

import com.aldadex.seyir.veri.AdresDuzeni
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Dns

/** Önbellek süresi (10 dakika). */
private const val ONBELLEK_MS = 10 * 60_000L

/**
 * Güvenli DNS çözücüsü. Açıkken önce [birincil], olmazsa [yedek] DoH çözücüsü, en son [son]
 * (sistem DNS'i) sorulur ve yanıt [ONBELLEK_MS] boyunca saklanır; kapalıyken yalnız [son] sorulur.
 */
class GuvenliCozucu(
    private val birincil: Dns,
    private val yedek: Dns,
    private val son: Dns,
) : Dns {

    /** Güvenli DNS açık mı; ayar gelene dek açık (varsayılan ayar da açık). */
    @Volatile
    var acik: Boolean = true

    private val onbellek = ConcurrentHashMap<String, Pair<Long, List<InetAddress>>>()

    override fun lookup(hostname: String): List<InetAddress> {
        if (!acik) return son.lookup(hostname)
        val simdi = System.currentTimeMillis()
        onbellek[hostname]?.let { (zaman, adresler) -> if (simdi - zaman < ONBELLEK_MS) return adresler }
        // Each resolver's failure (unreachable, unknown name) hands the name to the next one; the
        // system resolver's own failure reaches the caller.
        val adresler = try {
            birincil.lookup(hostname)
        } catch (e: UnknownHostException) {
            try {
                yedek.lookup(hostname)
            } catch (e: UnknownHostException) {
                son.lookup(hostname)
            }
        }
        onbellek[hostname] = simdi to adresler
        return adresler
    }

    /**
     * Sistem DNS'i bu alan adını engel adresine mi yönlendiriyor. IP adresleri DNS'e uğramadığı için
     * engellenmiş sayılmaz; sistem adı hiç çözemezse de engel yoktur.
     */
    fun sistemEngelliyor(alan: String): Boolean {
        if (AdresDuzeni.ipMi(alan)) return false
        val adresler = try {
            son.lookup(alan)
        } catch (e: UnknownHostException) {
            return false
        }
        return adresler.any { AdresDuzeni.engelAdresi(it.hostAddress) }
    }
}
