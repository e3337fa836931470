/*
 * Tests YayinAkisi parsing of epg_listings JSON built by small helpers, plus YayinAkisiKaynagi's
 * now/next and catch-up lists served by iptv.py. The source gets a fixed clock value so that the
 * test and the code agree on the current time.
 */
package com.aldadex.seyir.veri

import com.aldadex.seyir.TaslakSunucu
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** Programme guide parsing, and the guide and catch-up list served by the stand-in. */
class YayinAkisiTest {
    /**
     * start_timestamp is written as a string and stop_timestamp as a number; a null end leaves the
     * stop field out entirely.
     */
    private fun satir(baslik: String, bas: Long, son: Long?) =
        """{"title":"$baslik","start_timestamp":"$bas"${son?.let { ""","stop_timestamp":$it""" } ?: ""}}"""

    private fun yanit(vararg satirlar: String) = """{"epg_listings":[${satirlar.joinToString(",")}]}"""

    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    @Test
    fun `Base64 başlıklar çözülür, düz başlıklar olduğu gibi kalır, bitişsiz satır düşer`() {
        val adlar = listOf("News", "Film", "Haberler", "Ana Haber", b64("Gece Sineması"), b64("Spor"))
        // Titled row i gets start 100+i and end 200+i; the extra row has no end and must not
        // appear in the result.
        val metin = yanit(*adlar.mapIndexed { i, a -> satir(a, 100L + i, 200L + i) }.toTypedArray(), satir("Bitişsiz", 50, null))
        // Plain titles such as "News" pass through unchanged, while Base64 ones are decoded.
        assertEquals(listOf("News", "Film", "Haberler", "Ana Haber", "Gece Sineması", "Spor"),
            YayinAkisi.ayristir(metin).map { it.baslik })
    }

    @Test
    fun `şimdi-sonra ve arşiv listesi sunucudan gelir`() = runBlocking {
        TaslakSunucu("iptv.py").use { s ->
            val simdi = System.currentTimeMillis() / 1000
            val kaynak = YayinAkisiKaynagi { simdi }
            val hesap = Hesap("h", "h", HesapTuru.XTREAM, s.adres, "deneme", "1234", "", CanliBicim.TS)
            val kanal = Icerik("101", "Loca Bir", null, "c1", "", IcerikTuru.CANLI, arsivGun = 2)
            val ss = kaynak.simdiSonra(hesap, kanal)!!
            assertTrue(ss.simdi!!.suruyorMu(simdi) && ss.sonra!!.baslangicSn == ss.simdi!!.bitisSn)
            assertTrue(ss.simdi!!.baslik in listOf("Sabah Haberleri", "Belgesel", "Spor Saati", "Ana Haber", "Yerli Dizi", "Gece Sineması"))
            val arsiv = kaynak.arsiv(hesap, kanal)!!
            // The catch-up list holds only programmes that have already ended, each with arsivVar
            // set, and it has more than 40 entries.
            assertTrue(arsiv.size > 40 && arsiv.all { it.bitisSn <= simdi && it.arsivVar })
            // The first catch-up entry ends exactly when the current programme begins.
            assertEquals(ss.simdi!!.baslangicSn, arsiv.first().bitisSn)
        }
    }
}
