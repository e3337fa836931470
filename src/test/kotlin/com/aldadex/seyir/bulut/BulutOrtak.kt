package com.aldadex.seyir.bulut

import com.aldadex.seyir.Ekran
import com.aldadex.seyir.KlasorDeposu
import com.aldadex.seyir.TaslakSunucu
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.veri.CanliBicim
import com.aldadex.seyir.veri.CihazKodu
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapDeposu
import com.aldadex.seyir.veri.HesapTuru
import com.aldadex.seyir.veri.KatalogKaynagi
import com.aldadex.seyir.veri.KatalogOnbellegi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

const val SIFRE = "gizli-sifre"
val HESAP = Hesap("6f1c2a9e-0b7d-4c1e-9a55-3d2f8e4b7c10", "Ev", HesapTuru.XTREAM, "http://127.0.0.1:9", "ayse", "x", "", CanliBicim.TS)

/** Runs [blok] on the app's main (Swing) thread against a fresh Loca stand-in. */
fun locaIle(vararg argumanlar: String, blok: suspend (adres: String) -> Unit) = TaslakSunucu("loca.py", *argumanlar).use { sunucu ->
    runBlocking(Dispatchers.Main) { withTimeout(30_000) { blok(sunucu.adres) } }
}

suspend fun <T> StateFlow<T>.bekle(kosul: (T) -> Boolean): T = withTimeout(15_000) { first(kosul) }

/** The model as Masaustu.kt's main() builds it, with its files in [klasor]. */
fun model(adres: String, klasor: File, platform: String = "linux", ad: String = "Test PC"): UygulamaModeli {
    val dosyalar = KlasorDeposu(klasor)
    return UygulamaModeli(
        HesapDeposu(dosyalar), KatalogKaynagi(), KatalogOnbellegi(dosyalar),
        CihazBilgisi(ad, platform, CihazKodu.al(dosyalar)), LocaApi(adres), dosyalar,
    )
}

/** Signs Ayşe up from a web device and stores [HESAP] on the server; gives that device's token. */
suspend fun hesapVeProfil(adres: String): String {
    val api = LocaApi(adres)
    val token = api.kayit("Ayşe", "ayse", "ayse@ornek.com", SIFRE, CihazBilgisi("Web", "linux", "WWWW-WWWW"))
    api.profilKaydet(token, HESAP, 0)
    return token
}

/** A model signed in as Ayşe (signing up first when [kayit]); it ends on the licence screen. */
suspend fun girisli(adres: String, klasor: File, kayit: Boolean = true, platform: String = "linux", ad: String = "Test PC") =
    model(adres, klasor, platform, ad).also {
        if (kayit) it.kayitOl("Ayşe", "ayse", "ayse@ornek.com", SIFRE) else it.girisYap("ayse", SIFRE)
        it.ekran.bekle { e -> e is Ekran.LisansYok }
    }
