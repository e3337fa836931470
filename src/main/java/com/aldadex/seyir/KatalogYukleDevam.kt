package com.aldadex.seyir

import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.Katalog
import com.aldadex.seyir.veri.izlenmiyorkenCalistir
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/** Kataloğu önce bellekten ya da diskten gösterir; eskimişse ya da zorlanırsa kaynaktan yeniler. */
internal suspend fun UygulamaModeli.katalogYukleDevam(
    bellekte: Katalog?,
    zorla: Boolean,
    hesap: Hesap,
) {
    // Diskteki kopya yalnız bellekte yoksa okunur.
    val kayitli = if (bellekte == null) withContext(Dispatchers.Default) {
        kayitliKatalogOku(hesap)
    } else null
    val eldeki = bellekte ?: kayitli?.katalog
    // A list already in memory is refreshed only when forced, because the staleness check applies
    // solely to the disk copy.
    val taze = zorla || eldeki == null ||
        kayitli?.eskimisMi(Clock.System.now().toEpochMilliseconds()) == true

    if (eldeki != null) {
        onbellek[hesap.id] = eldeki
        // Önce eldeki liste gösterilir.
        katalogYukleGoster(hesap, KatalogDurumu.Hazir(eldeki, eskiVeri = taze))
        if (!taze) return // taze kopya — ağa çıkmaya gerek yok
    } else {
        katalogYukleGoster(hesap, KatalogDurumu.Yukleniyor)
    }
    try {
        val yeni = if (eldeki != null) {
            _ekran.map { it !is Ekran.Anasayfa }.izlenmiyorkenCalistir { ekranParcalari(hesap) }
        } else kaynak.yukle(hesap, sayfadan@{ dizin ->
            _ekran.value = (_ekran.value as? Ekran.Anasayfa)?.copy(ortakYukleme = dizin)
                ?: return@sayfadan
        })
        onbellek[hesap.id] = yeni
        katalogYukleGoster(hesap, KatalogDurumu.Hazir(yeni))
        // The disk write happens after the new list is shown, so the display does not wait for it.
        withContext(Dispatchers.Default) {
            kayitliKatalogYaz(hesap, yeni)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it ends the coroutine instead of becoming an error message.
        throw e
    } catch (e: Exception) {
        val mesaj = e.kullaniciMesaji()
        // If nothing was shown yet, a failure becomes an error state; otherwise the old list
        // stays, with a warning.
        if (eldeki == null) {
            katalogYukleGoster(hesap, KatalogDurumu.Hata(mesaj))
            return
        }
        katalogYukleGoster(hesap, KatalogDurumu.Hazir(eldeki, mesaj = "Liste güncellenemedi, kayıtlı liste gösteriliyor. $mesaj"))
    }
}
