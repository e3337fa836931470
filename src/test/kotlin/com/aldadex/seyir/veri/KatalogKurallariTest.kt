/*
 * Tests rules applied to a loaded catalogue without any server: category hiding and manual order
 * in KategoriDuzeni, the Turkish comparator, search and counts in Vitrin under hidden and locked
 * content, the continue-watching shelf in IzlemeGecmisi, and Xtream address building. Each test
 * builds its input inline and checks the exact resulting order.
 */
package com.aldadex.seyir.veri

import kotlin.test.Test
import kotlin.test.assertEquals

/** Rules over a loaded catalogue: category order and hiding, sorting, search, continue watching. */
class KatalogKurallariTest {
    private fun canli(id: String, ad: String, kategori: String) = Icerik(id, ad, null, kategori, "", IcerikTuru.CANLI)

    @Test
    fun `kategoriler gizlenir ve elle sıralanır, sınırdaki taşıma sırayı korur`() {
        val ayar = ProfilAyarlari(gizliKategoriler = setOf("c2"), kategoriSirasi = listOf("c3", "c1"))
        val ozetler = listOf("c1", "c2", "c3", "c4").map { KategoriOzeti(Kategori(it, it), 1) }
        // Hidden c2 is dropped, listed ids come first in their saved order (c3, c1), and unlisted
        // c4 follows.
        assertEquals(listOf("c3", "c1", "c4"), KategoriDuzeni.uygula(ozetler, ayar).map { it.kategori.id })
        val sira = listOf("c3", "c1", "c4")
        // Moving c1 up swaps it with c3; moving the first item c3 up leaves the order unchanged.
        assertEquals(listOf("c1", "c3", "c4"), KategoriDuzeni.yukari(ayar, sira, "c1").kategoriSirasi)
        assertEquals(sira, KategoriDuzeni.yukari(ayar, sira, "c3").kategoriSirasi)
    }

    @Test
    fun `Türkçe sıralama Ç, I, İ, Ö ve Q harflerini yerine koyar`() {
        assertEquals(listOf("Cem", "Çınar", "Ihlamur", "İnci", "Oya", "Öykü", "Quantum", "Zorro"),
            listOf("Zorro", "Quantum", "Öykü", "Oya", "İnci", "Ihlamur", "Çınar", "Cem").sortedWith(TurkceKarsilastirici))
    }

    @Test
    fun `arama ve kategori sayıları yalnız görünen içerikleri sayar`() {
        val katalog = Katalog(
            listOf(Kategori("c1", "Ulusal"), Kategori("c2", "Haber")),
            listOf(canli("1", "Işık TV", "c1"), canli("2", "ışıklı gece", "c1"), canli("3", "── Spor ──", "c1"),
                canli("4", "Haber Işık", "c2")),
        )
        // Content keys take the form type:id, as in CANLI:2.
        val kilitli = Vitrin(katalog, ProfilAyarlari(gizliIcerikler = setOf("CANLI:2"), kilitliIcerikler = setOf("CANLI:4"), ebeveynPin = "1234"))
        // In c1 only item 1 counts: item 2 is hidden and the "── Spor ──" title is not counted;
        // c2's only item 4 is locked behind the PIN, so c2 disappears.
        assertEquals(listOf(KategoriOzeti(Kategori("c1", "Ulusal"), 1)), kilitli.kategoriler(Sekme.CANLI))
        // The query is trimmed and matched across ı/i and case, so "isik" finds "Işık TV"; item 2
        // is hidden and item 4 is locked.
        assertEquals(listOf("1"), kilitli.ara(" isik ").map { it.id })
        // With default settings, the same search finds all three titles containing ışık in any
        // case.
        assertEquals(listOf("1", "2", "4"), Vitrin(katalog, ProfilAyarlari()).ara("IŞIK").map { it.id })
    }

    @Test
    fun `devam rafı dizi başına son bölümü tutar, bitmiş, başlanmamış ve kaldırılan düşer`() {
        fun kayit(id: String, konumMs: Long, zamanMs: Long, diziId: String? = null, siradaki: Boolean = false) =
            IzlemeKaydi(Icerik(id, id, null, "f10", "", IcerikTuru.FILM, diziId = diziId), konumMs, 2_400_000, zamanMs, siradaki)
        // Each record lasts 2,400,000 ms. Film 201 at 2,300,000 counts as finished, 202 at 30,000
        // as barely started, and bolum-1 gives way to the later bolum-2 of series 301.
        val yarim = kayit("203", 90_000, 5)
        val gecmis = listOf(kayit("bolum-1", 600_000, 1, "301"), kayit("bolum-2", 0, 2, "301", siradaki = true),
            kayit("201", 2_300_000, 3), kayit("202", 30_000, 4), yarim).fold(emptyList(), IzlemeGecmisi::ekle)
        // Newest first: 203 (time 5) before bolum-2 (time 2). bolum-2 stays despite position 0
        // because it is marked siradaki.
        assertEquals(listOf("203", "bolum-2"), IzlemeGecmisi.devamEdilecekler(gecmis).map { it.icerik.id })
        // Removing 203 at time 6 takes it off the shelf.
        assertEquals(listOf("bolum-2"), IzlemeGecmisi.devamEdilecekler(IzlemeGecmisi.kaldir(gecmis, yarim.icerik, 6)).map { it.icerik.id })
    }

    @Test
    fun `Xtream adresi şemayı büyük harfle de tanır, kimliği kodlar`() {
        // The path and trailing slash of the given address are dropped, the scheme's case is kept,
        // and user and password are percent-encoded: a space as %20, ş as its UTF-8 bytes.
        assertEquals("HTTPS://x.example/live/a%20b/%C5%9F/1.ts", XtreamAdresleri(" HTTPS://x.example/player_api.php/ ", "a b", "ş").canli("1", "ts"))
        assertEquals("http://x.example", XtreamAdresleri("x.example", "a", "b").taban)
    }
}
