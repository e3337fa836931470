/*
 * Writes the account store and the catalogue cache to a temporary folder through KlasorDeposu,
 * then reads them back with new instances, so the data survives a restart. The second test also
 * pins the freshness rule for cached catalogues.
 */
package com.aldadex.seyir.veri

import com.aldadex.seyir.KlasorDeposu
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.io.TempDir

/** The account store and the catalogue cache, written to a folder and read back. */
class YerelDepoTest {
    private val hesap = Hesap("8f1c", "Ev", HesapTuru.XTREAM, "http://127.0.0.1:9", "deneme", "şifre 1", "", CanliBicim.HLS)
    private val bolum = Icerik("bolum-3011", "Taşınma", null, "d20", "http://127.0.0.1:9/series/a/b/3011.mp4",
        IcerikTuru.FILM, diziId = "301")

    @Test
    fun `hesap ve izleme geçmişi yeniden açılışta okunur`(@TempDir klasor: File) {
        val depo = HesapDeposu(KlasorDeposu(klasor))
        depo.kaydet(hesap)
        // The episode stopped at 120,000 of 2,400,000 ms is partly watched, so it shows on the
        // continue shelf after reloading.
        depo.izlemeKaydet(hesap.id, IzlemeKaydi(bolum, 120_000, 2_400_000, 1_000, false))
        // A new HesapDeposu over the same folder loads what the first instance saved.
        val yeni = HesapDeposu(KlasorDeposu(klasor))
        assertEquals(listOf(hesap), yeni.hesaplar.value)
        assertEquals(listOf(bolum), IzlemeGecmisi.devamEdilecekler(yeni.gecmis.value.getValue(hesap.id)).map { it.icerik })
    }

    @Test
    fun `kayıtlı katalog okunur, 12 saatten eskisi ya da ileri tarihlisi eskimiş sayılır`(@TempDir klasor: File) {
        val onbellek = KatalogOnbellegi(KlasorDeposu(klasor))
        val katalog = Katalog(listOf(Kategori("d20", "Yerli Diziler")), listOf(bolum))
        val t = 1_700_000_000_000
        onbellek.kaydet(hesap.id, katalog, t)
        val kayitli = onbellek.oku(hesap.id)!!
        assertEquals(katalog, kayitli.katalog)
        assertEquals(listOf(false, true, true),
            listOf(t + 12 * 3_600_000, t + 12 * 3_600_000 + 1, t - 1).map { kayitli.eskimisMi(it) })
        onbellek.sil(hesap.id)
        // After sil, reading the cache returns null.
        assertNull(onbellek.oku(hesap.id))
    }
}
