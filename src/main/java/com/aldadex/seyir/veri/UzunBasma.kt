/*
 * Decides which long-press menu actions to show for a content item or a category, and returns the
 * settings transforms that toggle its lock or hidden state. Content targets are keyed by
 * favoriAnahtari of the item, categories by their id.
 */
package com.aldadex.seyir.veri

/** Uzun basma menüsünde gösterilecek eylemler, yalnızca geçerli olanlar. */
object UzunBasma {
    fun secenekler(
        hedef: MenuHedefi,
        ayar: ProfilAyarlari,
        listemde: Boolean,
        yayinAkisi: Boolean = false
    ): List<MenuEylemi> {
        // The locked state picks between the unlock and lock actions below.
        val kilitli = when (hedef) {
            is MenuHedefi.Icerigi -> favoriAnahtari(hedef.icerik) in ayar.kilitliIcerikler
            is MenuHedefi.Kategorisi -> hedef.id in ayar.kilitliKategoriler
        }
        // listOfNotNull drops actions whose condition fails and keeps this order: content gets
        // exactly one of the two list actions, every target gets unlock or lock, and hide is
        // always last.
        return listOfNotNull(
            MenuEylemi.DEVAMDAN_KALDIR.takeIf { hedef is MenuHedefi.Icerigi && hedef.devamRafindan },
            MenuEylemi.YAYIN_AKISI.takeIf { yayinAkisi && hedef is MenuHedefi.Icerigi },
            MenuEylemi.LISTEMDEN_CIKAR.takeIf { hedef is MenuHedefi.Icerigi && listemde },
            MenuEylemi.LISTEME_EKLE.takeIf { hedef is MenuHedefi.Icerigi && !listemde },
            MenuEylemi.KILIDI_KALDIR.takeIf { kilitli } ?: MenuEylemi.KILITLE,
            MenuEylemi.GIZLE
        )
    }

    /** Hedefin kilidini açıp kapayan ayar dönüşümü. */
    fun kilitDegisimi(hedef: MenuHedefi): (ProfilAyarlari) -> ProfilAyarlari = when (hedef) {
        is MenuHedefi.Icerigi -> { a -> EbeveynKilidi.icerikKilitDegistir(a, favoriAnahtari(hedef.icerik)) }
        is MenuHedefi.Kategorisi -> { a -> EbeveynKilidi.kilitDegistir(a, hedef.id) }
    }

    /** Hedefi gizleyip gösteren ayar dönüşümü. */
    fun gizlemeDegisimi(hedef: MenuHedefi): (ProfilAyarlari) -> ProfilAyarlari = when (hedef) {
        is MenuHedefi.Icerigi -> { a -> KategoriDuzeni.icerikGizlemeDegistir(a, favoriAnahtari(hedef.icerik)) }
        is MenuHedefi.Kategorisi -> { a -> KategoriDuzeni.gizlemeDegistir(a, hedef.id) }
    }
}
