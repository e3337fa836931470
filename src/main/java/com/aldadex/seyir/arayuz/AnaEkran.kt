/*
 * Shows the main screen for the selected account. It reads the model's catalog state and picks one
 * of three views: a loading view, an error view with a retry button, or the browsing view. The
 * browsing view gathers the favorites, settings, history, unlocked-profile and long-press-menu
 * flows for this account. It builds a Vitrin from the catalog and the profile's parental settings,
 * and bundles the model calls into one AnaEylemler that every page receives. An open editor
 * replaces the whole view. Otherwise the content page is drawn first, and the top menu, schedule
 * panel, long-press menu and warning banner are stacked above it in that order.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.AnaSekme
import com.aldadex.seyir.KatalogDurumu
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.arayuz.ana.AnaEylemler
import com.aldadex.seyir.arayuz.ana.AnaSayfa
import com.aldadex.seyir.arayuz.ana.CanliSayfa
import com.aldadex.seyir.arayuz.ana.IcerikDuzenleyici
import com.aldadex.seyir.arayuz.ana.IcerikOdagi
import com.aldadex.seyir.arayuz.ana.KategoriDuzenleyici
import com.aldadex.seyir.arayuz.ana.KategoriIzgarasi
import com.aldadex.seyir.arayuz.ana.ListemSayfasi
import com.aldadex.seyir.arayuz.ana.AramaSayfasi
import com.aldadex.seyir.arayuz.ana.TurSayfasi
import com.aldadex.seyir.arayuz.ana.UstMenu
import com.aldadex.seyir.arayuz.ana.UzunBasmaMenusu
import com.aldadex.seyir.arayuz.ana.LocalIcerikOdagi
import com.aldadex.seyir.arayuz.oynatici.YayinAkisiPaneli
import com.aldadex.seyir.veri.EbeveynKilidi
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.favoriAnahtari
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IzlemeGecmisi
import com.aldadex.seyir.veri.IzlemeKaydi
import com.aldadex.seyir.veri.Katalog
import com.aldadex.seyir.veri.Kunye
import com.aldadex.seyir.veri.MenuHedefi
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.Sekme
import com.aldadex.seyir.veri.UzunBasma
import com.aldadex.seyir.veri.Vitrin
import kotlinx.coroutines.delay
import kotlin.time.Clock

/**
 * How long a warning banner stays visible before it hides itself, in milliseconds.
 */
private const val UYARI_SURESI_MS = 8_000L

/** Seçilen hesabın ana ekranı: katalog durumuna göre yükleniyor, hata ya da içerik görünümü. */
@Composable
fun AnaEkran(
    model: UygulamaModeli,
    hesap: Hesap,
    sekme: AnaSekme,
    kategoriId: String?,
    duzenlenen: Sekme?,
    icerigiDuzenlenen: String?,
) {
    // The composable recomposes each time the model's katalog flow emits a new state.
    val durum by model.katalog.collectAsState()
    Box(modifier = Modifier.fillMaxSize().background(zemin), contentAlignment = Alignment.TopStart) {
        // Binding the delegated state to d lets the branches use the smart-cast type's fields,
        // such as mesaj and katalog.
        when (val d = durum) {
            KatalogDurumu.Yukleniyor -> Ortada {
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text("${hesap.ad} için liste yükleniyor…", color = soluk)
                Text(
                    "İlk açılışta sağlayıcıya göre biraz sürebilir; sonrakiler anında açılır.",
                    color = soluk,
                    fontSize = 12.sp,
                )
            }
            is KatalogDurumu.Hata -> Ortada {
                Text("Liste yüklenemedi", style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(8.dp))
                Text(d.mesaj, color = soluk)
                Spacer(Modifier.height(20.dp))
                // Remembering the lambda with model and hesap as keys keeps one instance across
                // recompositions. It makes the same reload call, with true, that the top menu's
                // refresh action makes.
                val katalogYukle = remember(model, hesap) {
                    { model.katalogYukle(hesap, true) }
                }
                Button(
                    onClick = katalogYukle,
                    modifier = Modifier.odakVurgusu(),
                ) { Text("Yeniden dene") }
            }
            is KatalogDurumu.Hazir -> NetflixGorunumu(
                model,
                hesap,
                d.katalog,
                d.guncelleniyor,
                d.uyari,
                sekme,
                kategoriId,
                duzenlenen,
                icerigiDuzenlenen,
            )
        }
    }
}

/**
 * Builds the browsing view for one account. Two early returns let either editor take over the
 * screen instead of the pages.
 */
@Composable
private fun NetflixGorunumu(
    model: UygulamaModeli,
    hesap: Hesap,
    katalog: Katalog,
    guncelleniyor: Boolean,
    uyari: String?,
    sekme: AnaSekme,
    kategoriId: String?,
    duzenlenen: Sekme?,
    icerigiDuzenlenen: String?,
) {
    val tumFavoriler by model.favoriler.collectAsState()
    val tumAyarlar by model.ayarlar.collectAsState()
    val tumGecmis by model.gecmis.collectAsState()
    // The favorites and history maps are keyed by account id, so an account with no entry gets an
    // empty collection instead of null.
    val favoriler = tumFavoriler[hesap.id].orEmpty()
    // Recomputed only when the full settings map or the account changes.
    val ayar = remember(tumAyarlar, hesap) { EbeveynKilidi.profilIcin(hesap, tumAyarlar) }
    val gecmis = tumGecmis[hesap.id].orEmpty()
    val kilitAcikProfiller by model.kilitAcik.collectAsState()
    val uzunMenu by model.uzunMenu.collectAsState()
    // Uzun basma menüsünü açan öğe; menü kapanınca odak ona geri verilir.
    var menuOdagi by remember { mutableStateOf<FocusRequester?>(null) }
    // Keyed on the menu state. When the menu becomes null, focus goes back to the item that opened
    // it, and the stored requester is cleared so a later close cannot refocus a stale item.
    // runCatching stops a requester that can no longer take focus from throwing out of the effect.
    LaunchedEffect(uzunMenu) {
        if (uzunMenu == null) {
            menuOdagi?.let { runCatching { it.requestFocus() } }
            menuOdagi = null
        }
    }
    // The lock counts as open only while this account's id is in the model's unlocked set.
    val kilitAcik = hesap.id in kilitAcikProfiller
    // A new Vitrin is built whenever the catalog, the profile settings or the unlock state
    // changes, so kilitli and every page see the current filtering.
    val vitrin = remember(katalog, ayar, kilitAcik) { Vitrin(katalog, ayar, kilitAcik) }
    // Kaldığın yerden: kilitli olmayan, devam edilecek kayıtlar.
    val devam = remember(gecmis, vitrin) {
        // The current time is read only when gecmis or vitrin changes. An entry whose status
        // depends only on elapsed time is not re-evaluated until one of those keys changes.
        IzlemeGecmisi.devamEdilecekler(gecmis, Clock.System.now().toEpochMilliseconds())
            .filterNot { vitrin.kilitli(it.icerik) }
    }

    // These callbacks are remembered with the values they capture as keys. Their identity then
    // stays stable across recompositions, and a new lambda appears only when a captured value
    // changes.
    val icerikSec = remember(model, hesap) {
        { liste: List<Icerik>, sira: Int -> model.icerikSec(hesap, liste, sira) }
    }
    val devamEt = remember(model, hesap) {
        { kayit: IzlemeKaydi -> model.devamEt(hesap, kayit) }
    }
    val favoriDegistir = remember(model, hesap) {
        { icerik: Icerik -> model.favoriDegistir(hesap, icerik) }
    }
    // Keyed on favoriler because the lambda captures that collection. A stale set would report
    // wrong membership.
    val listemde = remember(favoriler) {
        { icerik: Icerik -> favoriAnahtari(icerik) in favoriler }
    }
    val kategoriAc = remember(model) {
        { tur: AnaSekme, id: String -> model.kategoriAc(tur, id) }
    }
    val sekmeSec = remember(model) { { sekme: AnaSekme -> model.sekmeSec(sekme) } }
    // Opening an editor is passed as a block to model.korumali with the account, rather than
    // calling duzenleyiciAc directly.
    val korumali = remember(model, hesap) {
        { tur: Sekme -> model.korumali(hesap) { model.duzenleyiciAc(tur) } }
    }
    val kilidiAc = remember(model, hesap) { { model.kilidiAc(hesap) } }
    val uzunMenuAc = remember(model) {
        { hedef: MenuHedefi, odak: FocusRequester? ->
            menuOdagi = odak
            model.uzunMenuAc(hedef)
        }
    }
    val kunye: suspend (Icerik) -> Kunye = remember(model, hesap) {
        { icerik -> model.kunye(hesap, icerik) }
    }
    // Not remembered, so a new KanalAkisi is built on every recomposition of this function.
    val akisi = KanalAkisi(
        varMi = { icerik -> model.yayinAkisiVarMi(hesap, icerik) },
        simdiSonra = { icerik -> model.simdiSonra(hesap, icerik) },
    )
    val eylemler = AnaEylemler(
        oynat = icerikSec,
        devamEt = devamEt,
        listemDegistir = favoriDegistir,
        listemde = listemde,
        kategoriAc = kategoriAc,
        sekmeSec = sekmeSec,
        duzenle = korumali,
        kilidiAc = kilidiAc,
        menuAc = uzunMenuAc,
        kunye = kunye,
        akis = akisi,
    )

    // The item editor is checked before the category editor, so when both are set the item editor
    // wins. Each early return skips the pages, top menu, panels and warning banner.
    if (icerigiDuzenlenen != null) {
        // Lock changes go through kilitAyari, so a PIN is created first when the profile has none.
        val duzenleyiciOnay = remember(model, hesap, ayar) {
            { degisim: (ProfilAyarlari) -> ProfilAyarlari ->
                kilitAyari(model, hesap, ayar, degisim)
            }
        }
        IcerikDuzenleyici(
            vitrin = vitrin,
            kategoriId = icerigiDuzenlenen,
            onAyar = { degisim -> model.ayarGuncelle(hesap, degisim) },
            onKilit = duzenleyiciOnay,
            onKapat = { model.icerikDuzenleyiciAc(null) },
        )
        return
    }

    if (duzenlenen != null) {
        KategoriDuzenleyici(
            vitrin = vitrin,
            sekme = duzenlenen,
            onAyar = { degisim -> model.ayarGuncelle(hesap, degisim) },
            onIcerigiDuzenle = { id -> model.icerikDuzenleyiciAc(id) },
            onKilit = { degisim -> kilitAyari(model, hesap, ayar, degisim) },
            onPinDegistir = { model.pinOlustur(hesap) },
            onKilidiKapat = { model.kilitGuncelle(hesap, EbeveynKilidi::kapat) },
            yetiskinler = { EbeveynKilidi.yetiskinleriKilitle(it, katalog.kategoriler) },
            onKapat = { model.duzenleyiciAc(null) },
        )
        return
    }

    // İçerik alanının odak isteği; üst menüden içeriğe geçerken kullanılır.
    val icerikIstegi = remember { FocusRequester() }
    // odagi is shared with the pages through LocalIcerikOdagi. A page can place a gec function
    // there, and the top menu's down action calls it.
    val odagi = remember { IcerikOdagi() }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        CompositionLocalProvider(LocalIcerikOdagi provides odagi) {
            Box(
                modifier = Modifier.fillMaxSize().focusRequester(icerikIstegi),
                contentAlignment = Alignment.TopStart,
            ) {
                // An open category takes precedence over the selected tab. The else branch covers
                // every tab not listed, which shows the search page.
                when {
                    kategoriId != null -> KategoriIzgarasi(vitrin, kategoriId, eylemler)
                    sekme == AnaSekme.ANA -> AnaSayfa(vitrin, favoriler, devam, eylemler)
                    sekme == AnaSekme.CANLI -> CanliSayfa(vitrin, favoriler, eylemler)
                    sekme == AnaSekme.FILM || sekme == AnaSekme.DIZI -> TurSayfasi(vitrin, sekme, eylemler)
                    sekme == AnaSekme.LISTEM -> ListemSayfasi(vitrin, favoriler, eylemler)
                    else -> AramaSayfasi(vitrin, eylemler)
                }
            }
        }

        // Declared after the content box, so inside this Box the menu is drawn above the page.
        UstMenu(
            sekme = sekme,
            profilAdi = hesap.ad,
            guncelleniyor = guncelleniyor,
            onSekme = { yeni -> model.sekmeSec(yeni) },
            onYenile = { model.katalogYukle(hesap, true) },
            onProfil = { model.profillereDon() },
            onAsagi = {
                val gec = odagi.gec
                if (gec != null) {
                    // Uses the page's own jump target when one is set. Otherwise focus enters the
                    // content box in the Enter direction, and a failure becomes false instead of
                    // an exception.
                    gec()
                } else {
                    runCatching { icerikIstegi.requestFocus(FocusDirection.Enter) }.getOrDefault(false)
                }
            },
            kilit = if (EbeveynKilidi.etkin(ayar)) kilitAcik else null,
            onKilit = {
                if (kilitAcik) model.kilitle(hesap) else model.kilidiAc(hesap)
            },
        )

        val yayinAkisiKanali by model.yayinAkisiPaneli.collectAsState()
        yayinAkisiKanali?.let { icerik ->
            YayinAkisiPaneli(
                kanalAdi = icerik.ad,
                programlar = { model.programlar(hesap, icerik) },
                gecmisProgramlar = if (icerik.arsivGun > 0) {
                    { model.gecmisProgramlar(hesap, icerik) }
                } else null,
                arsivdenIzle = { program -> model.arsivdenOynat(hesap, icerik, program) },
                kapat = { model.yayinAkisiPaneliAc(null) },
            )
        }

        uzunMenu?.let { hedef ->
            UzunBasmaMenusu(
                baslik = hedef.baslik,
                secenekler = UzunBasma.secenekler(
                    hedef = hedef,
                    ayar = ayar,
                    listemde = (hedef as? MenuHedefi.Icerigi)?.let { eylemler.listemde(it.icerik) } ?: false,
                    yayinAkisi = (hedef as? MenuHedefi.Icerigi)?.let { model.yayinAkisiVarMi(hesap, it.icerik) } ?: false,
                ),
                onSec = { eylem -> model.menuEylemi(hesap, hedef, eylem) },
                onKapat = { model.uzunMenuAc(null) },
            )
        }

        // Uyarı 8 sn sonra kendiliğinden gizlenir.
        var uyariGorunur by remember(uyari) { mutableStateOf(uyari != null) }
        // The remember above is keyed on uyari, so a new warning becomes visible again. This
        // effect restarts on the same key, so the 8 s timer begins anew: a replacement 3 s into
        // the old timer still shows for a full 8 s.
        LaunchedEffect(uyari) {
            delay(UYARI_SURESI_MS)
            uyariGorunur = false
        }
        // The null check is needed even when uyariGorunur is true, because Text needs a non-null
        // String.
        if (uyariGorunur && uyari != null) {
            Text(
                uyari,
                color = Color.White,
                fontSize = 13.sp,
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(16.dp)
                    .background(Color(0xE6302A1C), RoundedCornerShape(8.dp))
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            )
        }
    }
}

/** Durum mesajlarını tek biçimde ortalar. */
@Composable
private fun Ortada(icerik: @Composable () -> Unit) {
    // Fills the screen with 32 dp padding and centers its children both ways.
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { icerik() }
}

/** PIN yoksa önce PIN üretilir, sonra eylem çalışır. */
private fun kilitAyari(
    model: UygulamaModeli,
    hesap: Hesap,
    ayar: ProfilAyarlari,
    degisim: (ProfilAyarlari) -> ProfilAyarlari,
) {
    // Both paths apply the same change through kilitGuncelle. When ebeveynPin is null, the change
    // is passed as the block to pinOlustur, so it runs after PIN creation rather than immediately.
    if (ayar.ebeveynPin == null) model.pinOlustur(hesap) {
        model.kilitGuncelle(hesap, degisim)
    } else model.kilitGuncelle(hesap, degisim)
}
