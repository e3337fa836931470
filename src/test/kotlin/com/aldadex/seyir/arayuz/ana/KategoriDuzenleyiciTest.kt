/*
 * Exercises the functions behind the category editor's buttons. Each one returns new
 * ProfilAyarlari, and the result is read by building a fresh Vitrin over a fixed catalogue of
 * three categories with one live channel each. sekmedekiler gives the live tab's visible
 * categories. sira gives the editor's full order, including hidden ones.
 */
package com.aldadex.seyir.arayuz.ana

import com.aldadex.seyir.veri.EbeveynKilidi
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.Katalog
import com.aldadex.seyir.veri.Kategori
import com.aldadex.seyir.veri.KategoriDuzeni
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.Sekme
import com.aldadex.seyir.veri.Vitrin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Kategori düzenleyicisinin düğmelerinin çağırdığı işlevler, sonucu vitrinden okunarak. */
class KategoriDuzenleyiciTest {
    private val katalog = Katalog(
        listOf(Kategori("1", "Haber"), Kategori("2", "Spor"), Kategori("3", "Adult")),
        listOf(kanal("a", "1"), kanal("b", "2"), kanal("c", "3")),
    )

    private fun kanal(id: String, kategori: String) =
        Icerik(id, "Kanal $id", null, kategori, "http://127.0.0.1/$id", IcerikTuru.CANLI)

    private fun Vitrin.sekmedekiler() = kategoriler(Sekme.CANLI).map { it.kategori.id }

    /** The editor's current order, as KategoriDuzenleyici builds it. */
    private fun Vitrin.sira() = tumKategoriler(Sekme.CANLI).map { it.kategori.id }

    @Test
    fun `taşınan kategori sekmedeki sırayı değiştirir`() {
        val v = Vitrin(katalog, ProfilAyarlari())
        // Moving "1" down from [1,2,3] gives [2,1,3]. The move is given the full editor order, so
        // positions match what the editor shows.
        val asagi = Vitrin(katalog, KategoriDuzeni.asagi(v.ayar, v.sira(), "1"))
        assertEquals(listOf("2", "1", "3"), asagi.sekmedekiler())
        // Moving "3" up from [2,1,3] gives [2,3,1].
        val yukari = Vitrin(katalog, KategoriDuzeni.yukari(asagi.ayar, asagi.sira(), "3"))
        assertEquals(listOf("2", "3", "1"), yukari.sekmedekiler())
    }

    @Test
    fun `gizlenen kategori sekmeden ve aramadan çıkar, düzenleyicide kalır`() {
        // gizlemeDegistir is a toggle. The same call on the hidden result, a few lines down, shows
        // "2" again.
        val gizli = Vitrin(katalog, KategoriDuzeni.gizlemeDegistir(ProfilAyarlari(), "2"))
        assertEquals(listOf("1", "3"), gizli.sekmedekiler())
        assertEquals(emptyList(), gizli.ara("Kanal b"))
        assertEquals(listOf("1", "2", "3"), gizli.sira())
        val geri = Vitrin(katalog, KategoriDuzeni.gizlemeDegistir(gizli.ayar, "2"))
        assertEquals(listOf("1", "2", "3"), geri.sekmedekiler())
    }

    @Test
    fun `kilitli kategori PIN açılana dek görünmez, kilidi kapatmak hepsini açar`() {
        val pinli = ProfilAyarlari(ebeveynPin = "1234")
        // With a PIN set, locking "2" hides it unless kilitAcik is passed. yetiskinleriKilitle
        // then also locks "3", named Adult, leaving only "1".
        val kilitli = EbeveynKilidi.kilitDegistir(pinli, "2")
        assertEquals(listOf("1", "3"), Vitrin(katalog, kilitli).sekmedekiler())
        assertEquals(listOf("1", "2", "3"), Vitrin(katalog, kilitli, kilitAcik = true).sekmedekiler())
        // "Yetişkin kategorilerini kilitle" picks the adult one by its name.
        val yetiskin = EbeveynKilidi.yetiskinleriKilitle(kilitli, katalog.kategoriler)
        assertEquals(listOf("1"), Vitrin(katalog, yetiskin).sekmedekiler())
        // kapat unlocks every category and clears the PIN.
        val kapali = EbeveynKilidi.kapat(yetiskin)
        assertEquals(listOf("1", "2", "3"), Vitrin(katalog, kapali).sekmedekiler())
        assertTrue(kapali.ebeveynPin == null)
    }
}
