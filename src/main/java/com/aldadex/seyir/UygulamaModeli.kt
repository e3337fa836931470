/*
 * Holds the app's navigation and session state as a ViewModel. Each UI action updates a private
 * MutableStateFlow that the UI reads through its read-only twin, and the current Ekran value
 * decides which screen shows. Network work runs in viewModelScope jobs kept in fields (girisIsi,
 * yuklemeIsi, dogrulamaIsi, diziIsi, izlemeIsi), so a newer request can cancel an older one before
 * it writes stale state. Password login, sign-up and pairing-code login all end in oturumuBaslat,
 * which picks the license, pairing or profile screen. Catalogs come from memory, then disk, then
 * the network; PIN prompts hold a callback that runs only once the PIN is accepted; geri() closes
 * overlays before it changes screens.
 */
package com.aldadex.seyir

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.aldadex.seyir.bulut.BulutHatasi
import com.aldadex.seyir.bulut.BulutSenkronu
import com.aldadex.seyir.bulut.CihazBilgisi
import com.aldadex.seyir.bulut.CihazKaydi
import com.aldadex.seyir.bulut.EslestirmeDurumu
import com.aldadex.seyir.bulut.EslestirmeKodu
import com.aldadex.seyir.bulut.IzlemeUyarisi
import com.aldadex.seyir.bulut.LocaApi
import com.aldadex.seyir.bulut.Oturum
import com.aldadex.seyir.veri.Bolum
import com.aldadex.seyir.veri.CihazAyarDeposu
import com.aldadex.seyir.veri.CihazAyarlari
import com.aldadex.seyir.veri.EbeveynKilidi
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapDeposu
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.IcerikTuru
import com.aldadex.seyir.veri.IzlemeGecmisi
import com.aldadex.seyir.veri.IzlemeKaydi
import com.aldadex.seyir.veri.Katalog
import com.aldadex.seyir.veri.KatalogHatasi
import com.aldadex.seyir.veri.KatalogKaynagi
import com.aldadex.seyir.veri.KatalogOnbellegi
import com.aldadex.seyir.veri.Kunye
import com.aldadex.seyir.veri.MenuEylemi
import com.aldadex.seyir.veri.MenuHedefi
import com.aldadex.seyir.veri.ProfilAyarlari
import com.aldadex.seyir.veri.Program
import com.aldadex.seyir.veri.Sekme
import com.aldadex.seyir.veri.SesCikisi
import com.aldadex.seyir.veri.SimdiSonra
import com.aldadex.seyir.veri.SonrakiBolum
import com.aldadex.seyir.veri.UzunBasma
import com.aldadex.seyir.veri.XtreamAdresleri
import com.aldadex.seyir.veri.YayinAkisi
import com.aldadex.seyir.veri.YayinAkisiKaynagi
import com.aldadex.seyir.veri.favoriAnahtari
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val ARSIV_ONEKI = "arsiv-"
/**
 * Minimum gap between the profile refetches that oneGeldi triggers.
 */
private const val CEKME_ARALIGI_MS = 20_000L
/**
 * Delay before the first watch report, so a player that is closed within 3 s is never reported.
 */
private const val IZLEME_ILK_BEKLEME_MS = 3_000L
/**
 * Interval between watch reports while the player stays open.
 */
private const val IZLEME_ARALIGI_MS = 60_000L
/**
 * Upper bound on how long kapanirken waits for pending sends and the watch-end call.
 */
private const val KAPANIS_BEKLEMESI_MS = 4_000L
private const val ETIKET = "Model"
/**
 * When the künye map reaches this size it is emptied completely rather than trimmed entry by
 * entry.
 */
private const val KUNYE_SINIRI = 300
/**
 * Wait before each pairing-status poll in onayBekle.
 */
private const val TV_SORGU_ARALIGI_MS = 3_000L

/**
 * dosyalar is only used to build the cloud sync and the device-settings store, so it is not kept
 * as a field.
 */
class UygulamaModeli(
    private val depo: HesapDeposu,
    private val kaynak: KatalogKaynagi,
    private val kayitliListeler: KatalogOnbellegi,
    private val cihaz: CihazBilgisi,
    private val api: LocaApi,
    dosyalar: DosyaDeposu
) : ViewModel() {
    val cihazKodu: String = cihaz.kod
    /**
     * An exact string match on the platform; tvMi also makes tvBaglantisiGeldi ignore pairing
     * links.
     */
    val tvMi: Boolean = cihaz.platform == "android_tv"

    // TV ve masaüstü platformlarında kısa kodla giriş yapılır.
    val kodlaGiris: Boolean = tvMi || cihaz.platform == "windows" || cihaz.platform == "mac"

    // Oturum kapatılınca çağrılan geri bildirimle kurulur.
    private val bulut: BulutSenkronu =
        BulutSenkronu(api, depo, dosyalar, viewModelScope) {
            // Oturum kapatıldı; giriş ekranına dön.
            _ekran.value = girisEkrani()
            // A fresh GirisDurumu replaces any running or error state, so the login screen shows
            // only this sign-out message.
            _girisDurumu.value =
                GirisDurumu(
                    hata = "Bu cihazın oturumu kapatıldı. Lütfen yeniden giriş yapın."
                )
        }
    /**
     * A null value means no session; the initial screen and tvBaglantisiGeldi both branch on this.
     */
    val oturum = bulut.oturum
    /**
     * Its calisiyor flag is the guard that keeps oturumIslemi and lisansiKontrolEt from starting a
     * second request.
     */
    private val _girisDurumu = MutableStateFlow(GirisDurumu())
    val girisDurumu = _girisDurumu.asStateFlow()

    // Kodla giriş ekranındaki kod durumu.
    private val _tvKodu = MutableStateFlow<TvKoduDurumu>(TvKoduDurumu.Aliniyor)
    val tvKodu = _tvKodu.asStateFlow()
    /**
     * Holds either the credential-login job or the pairing-code polling loop; tvGirisiBaslat and
     * epostaIleGiris cancel it before they start over.
     */
    private var girisIsi: Job? = null

    // Cihaz başına ayarlar (yayın akışı, ses çıkışı); profille senkronlanmaz.
    private val cihazAyarDeposu = CihazAyarDeposu(dosyalar)
    /**
     * Read-only view of the device-only settings; init reads secure DNS and the user agent from it
     * once at startup.
     */
    val cihazAyarlari = cihazAyarDeposu.ayarlar

    // Oynatıcının ses paneli açık mı.
    private val _sesPaneli = MutableStateFlow(false)
    val sesPaneli = _sesPaneli.asStateFlow()

    // Oynatıcının bilgi paneli açık mı.
    private val _bilgiPaneli = MutableStateFlow(false)
    val bilgiPaneli = _bilgiPaneli.asStateFlow()
    // Oynatıcının kanal listesi paneli.
    private val _kanalListesi = MutableStateFlow(false)
    val kanalListesi = _kanalListesi.asStateFlow()
    /**
     * Keyed as "profileId:type:id" and used only by kunye(); failed lookups are not stored.
     */
    private val kunyeler = mutableMapOf<String, Kunye>()
    /**
     * Ids of profiles whose parental lock was opened by PIN; profiliAc and profillereDon empty it,
     * and kilitle removes a single id.
     */
    private val _kilitAcik = MutableStateFlow<Set<String>>(emptySet())
    val kilitAcik = _kilitAcik.asStateFlow()

    // Yayın akışı paneli; null değilse panel o kanal için açık.
    private val _yayinAkisiPaneli = MutableStateFlow<Icerik?>(null)
    val yayinAkisiPaneli = _yayinAkisiPaneli.asStateFlow()

    // Uzun basmada açılan menünün hedefi; null ise menü kapalı.
    private val _uzunMenu = MutableStateFlow<MenuHedefi?>(null)
    val uzunMenu = _uzunMenu.asStateFlow()

    // Bekleyen PIN isteği; PIN kabul edilince eylemi çalışır.
    private val _pinIstegi = MutableStateFlow<PinIstegi?>(null)
    val pinIstegi = _pinIstegi.asStateFlow()

    // Art arda yanlış PIN girilince denemeler bir süre kapatılır.
    private var yanlisPin = 0
    /**
     * Epoch milliseconds until which pinGir rejects PIN checks; the counter above is reset only by
     * a correct PIN.
     */
    private var pinBeklemeBitis = 0L

    // TV bağlama formunun durumu; işlem sürerken yeni deneme yapılmaz.
    private val _tvBaglama = MutableStateFlow(TvBaglamaDurumu())
    val tvBaglama = _tvBaglama.asStateFlow()

    // Henüz kullanılamamış eşleştirme kodu. Oturum yoksa belleğe alınır;
    // oturum açıldıktan hemen sonra onay ekranını aynı kodla açmaya yarar.
    private var bekleyenTvKodu: String? = null

    /**
     * The favourite, settings and history maps are keyed by profile id, with HesapDeposu.GENEL
     * holding the shared record.
     */
    val hesaplar = depo.hesaplar
    val favoriler = depo.favoriler
    val ayarlar = depo.ayarlar
    val gecmis = depo.gecmis

    /**
     * With a stored session the app starts on the profile list, and init then refreshes in the
     * background; that refresh may switch to the license screen.
     */
    private val _ekran = MutableStateFlow<Ekran>(if (bulut.oturum.value == null) {
        girisEkrani()
    } else {
        Ekran.Profiller
    })
    val ekran = _ekran.asStateFlow()

    private val _katalog = MutableStateFlow<KatalogDurumu>(KatalogDurumu.Yukleniyor)
    val katalog = _katalog.asStateFlow()

    private val _dizi = MutableStateFlow<DiziDurumu>(DiziDurumu.Yukleniyor)
    val dizi = _dizi.asStateFlow()

    /**
     * dogrulaniyor is shared by hesapKaydet and hesapSil, so only one form request runs at a time.
     */
    private val _formDurumu = MutableStateFlow(FormDurumu())
    val formDurumu = _formDurumu.asStateFlow()

    // Hesap kimliğine göre yüklenmiş kataloglar.
    private val onbellek = LinkedHashMap<String, Katalog>()

    /**
     * Catalog load job; it is cancelled when a new load starts, when profiles are left, on logout
     * and before a profile is saved.
     */
    private var yuklemeIsi: Job? = null
    /**
     * Job of the current form request (validate and save, or delete); leaving the form cancels it.
     */
    private var dogrulamaIsi: Job? = null
    /**
     * Series-detail load job; a new series open or a back press from the detail screen cancels it.
     */
    private var diziIsi: Job? = null

    /**
     * The schedule source gets the current time in epoch seconds from this lambda.
     */
    private val yayinAkisi = YayinAkisiKaynagi { Clock.System.now().epochSeconds }
    val yayinAkisiKapali = yayinAkisi.kapali

    // Hesabım ekranının verisi; açılınca tazelenir.
    private val _hesabim = MutableStateFlow<HesabimDurumu>(HesabimDurumu.Yukleniyor)
    val hesabim = _hesabim.asStateFlow()

    // Web girişi için üretilen bağlantı; üretim sürerken yenisi istenmez.
    private val _webBaglantisi = MutableStateFlow<WebBaglantisi?>(null)
    val webBaglantisi = _webBaglantisi.asStateFlow()


    // Şu an izlenen profil ve içerik; izleme bitince null.
    private var izlenen: Pair<Hesap, Icerik>? = null
    /**
     * The watch-report loop started by izleniyor; it runs until cancelled.
     */
    private var izlemeIsi: Job? = null
    /**
     * Makes the concurrent-viewer warning appear at most once per watch session; izlemeBitti
     * resets it.
     */
    private var izlemeUyarisiGosterildi = false
    private val _izlemeUyarisi = MutableStateFlow<String?>(null)
    val izlemeUyarisi = _izlemeUyarisi.asStateFlow()

    // Öne gelince profil verisinin son çekilme zamanı; 20 sn'den sık çekilmez.
    private var sonCekme = 0L

    /**
     * DNS and user-agent settings are applied before hesabiTazele can start any network call.
     */
    init {
        guvenliDnsAyarla(cihazAyarDeposu.ayarlar.value.guvenliDns)
        kullaniciAracisiAyarla(cihazAyarDeposu.ayarlar.value.kullaniciAracisi)

        // Açık oturumla geldiyse profilleri ve lisansı arka planda tazele.
        if (bulut.oturum.value != null) hesabiTazele()
    }

    /**
     * A getter, so each read reflects the sync object's current address.
     */
    val sunucuAdresi: String get() = bulut.sunucuAdresi

    fun bilgiPaneliAc(acik: Boolean) {
        _bilgiPaneli.value = acik
    }

    fun yayinAkisiPaneliAc(kanal: Icerik?) {
        _yayinAkisiPaneli.value = kanal
    }

    /**
     * Devices flagged by kodlaGiris get the pairing-code screen; all others get the password form.
     */
    private fun girisEkrani(): Ekran = if (kodlaGiris) Ekran.TvGiris else Ekran.Giris()


    // Profil ve lisans bilgisini arka planda tazeler; ağ hatası mevcut
    // ekranı bozmaz (önbellekteki profillerle çalışmaya devam edilir).
    private fun hesabiTazele() {
        // Profiles are fetched first, so the list is refreshed even if the license turns out
        // inactive. Only an inactive license changes the screen; an active one leaves the current
        // screen as it is.
        viewModelScope.launch {
            try {
                profilleriCek()
                val ozet = bulut.hesapOzeti()
                if (!ozet.lisans.aktif) {
                    _ekran.value = Ekran.LisansYok(ozet)
                }
            } catch (e: BulutHatasi) {
                Gunluk.uyar("Model", "Hesap tazelenemedi, cihazdaki profillerle devam", e)
            }
        }
    }


    // Profilleri buluttan çeker; artık olmayan profillerin önbellek kayıtları silinir.
    private suspend fun profilleriCek() {
        // Ids are taken before the fetch so removed profiles come out as a set difference.
        // Example: before {a, b, c} and after {a, c}, only b's memory and disk catalogs are
        // dropped.
        val onceki = depo.hesaplar.value.map { it.id }.toSet()
        bulut.profilleriCek()
        for (silinen in onceki - depo.hesaplar.value.map { it.id }.toSet()) {
            onbellek.remove(silinen)
            kayitliListeler.sil(silinen)
        }
    }

    /**
     * The identifier is trimmed but the password is passed as typed.
     */
    fun girisYap(kimlik: String, sifre: String) =
        oturumIslemi { api.giris(kimlik.trim(), sifre, cihaz) }

    fun kayitOl(ad: String, kullaniciAdi: String, email: String, sifre: String) =
        oturumIslemi {
            // Name, username and email are trimmed; the password is passed unchanged.
            api.kayit(ad.trim(), kullaniciAdi.trim(), email.trim(), sifre, cihaz)
        }

    private fun oturumIslemi(tokenAl: suspend () -> String) {
        // Taps while a request is running are dropped.
        if (_girisDurumu.value.calisiyor) return
        _girisDurumu.value = GirisDurumu(calisiyor = true)
        girisIsi = viewModelScope.launch {
            try {
                // A BulutHatasi from getting the token or from oturumuBaslat becomes the login
                // error; either path clears calisiyor.
                oturumuBaslat(tokenAl())
            } catch (e: BulutHatasi) {
                _girisDurumu.value = GirisDurumu(hata = e.message)
            }
        }
    }

    /**
     * Oturum açıldıktan sonra ortak yol: token'ı kaydet, hesap ve profilleri
     * çek, lisans durumuna göre yeni ekranı kur. Bekleyen bir TV eşleştirme
     * kodu varsa onay ekranına geçilir.
     */
    private suspend fun oturumuBaslat(token: String) {
        // The session is opened before any account call, and each step throws BulutHatasi to the
        // caller, which keeps calisiyor set until it writes the error.
        bulut.oturumAc(Oturum(token))
        val ozet = bulut.hesapOzeti()
        profilleriCek()
        // Reached only when summary and profiles both succeed, so the spinner clears only on full
        // success.
        _girisDurumu.value = GirisDurumu()
        // The license check comes first; with an inactive license a pending pairing code stays in
        // bekleyenTvKodu and is not consumed here.
        _ekran.value = if (!ozet.lisans.aktif) {
            Ekran.LisansYok(ozet)
        } else {
            val kod = bekleyenTvKodu
            if (kod != null) {
                bekleyenTvKodu = null
                Ekran.TvBagla(kod)
            } else Ekran.Profiller
        }
    }

    fun sesCikisiSec(tercih: SesCikisi) {
        cihazAyarDeposu.guncelle { it.copy(sesCikisi = tercih) }
    }

    fun yayinAkisiSec(acik: Boolean) {
        cihazAyarDeposu.guncelle { it.copy(yayinAkisi = acik) }
    }

    /**
     * Both the device toggle and the source's support for this profile and channel must be true.
     */
    fun yayinAkisiVarMi(hesap: Hesap, kanal: Icerik): Boolean =
        cihazAyarlari.value.yayinAkisi && yayinAkisi.desteklerMi(hesap, kanal)

    /**
     * Null means the feature is off or unsupported, not an empty schedule.
     */
    suspend fun simdiSonra(hesap: Hesap, kanal: Icerik): SimdiSonra? =
        if (yayinAkisiVarMi(hesap, kanal)) yayinAkisi.simdiSonra(hesap, kanal) else null

    // Arşivden (catch-up) izlenebilecek geçmiş programlar; yayın akışı yoksa null.
    suspend fun gecmisProgramlar(hesap: Hesap, kanal: Icerik): List<Program>? =
        if (yayinAkisiVarMi(hesap, kanal)) yayinAkisi.arsiv(hesap, kanal) else null

    // Geçmişten seçilen programı, arşiv adresiyle kurulan tek öğelik bir içerik olarak oynatır.
    fun arsivdenOynat(hesap: Hesap, kanal: Icerik, program: Program) {
        // Programs without a server start time cannot be replayed, so the call returns without
        // changing anything.
        val baslangic = program.sunucuBaslangic ?: return
        // Length in whole minutes, rounded up and at least 1. Example: start 1000, end 3730 gives
        // (2730 + 59) / 60 = 46; an end at or before the start gives 1.
        val sure = ((program.bitisSn - program.baslangicSn + 59) / 60).coerceAtLeast(1)
        // The replay address is built from the profile's server and credentials.
        val adres = XtreamAdresleri(hesap.sunucu, hesap.kullanici, hesap.sifre)
            .arsiv(kanal.id, YayinAkisi.arsivZamani(baslangic), sure)
        // The "arsiv-" prefix makes ilerlemeKaydet skip progress for replays, and the start second
        // keeps ids distinct per program.
        val icerik = Icerik(
            id = "arsiv-${kanal.id}-${program.baslangicSn}",
            ad = "${kanal.ad} · ${program.baslik}",
            logo = kanal.logo,
            kategoriId = kanal.kategoriId,
            akisAdresi = adres,
            tur = IcerikTuru.FILM
        )
        // The schedule panel closes, and the player returns to whatever screen was showing.
        _yayinAkisiPaneli.value = null
        _ekran.value = Ekran.Oynatici(hesap, listOf(icerik), 0, _ekran.value)
    }

    // Açılan kanal için önümüzdeki programlar; desteklenmiyorsa veya yayın
    // akışı kapalıysa null döner.
    suspend fun programlar(hesap: Hesap, kanal: Icerik): List<Program>? {
        if (!yayinAkisiVarMi(hesap, kanal)) return null
        // When akis yields null the result is null; otherwise only programs still ahead of the
        // current time are kept.
        return yayinAkisi.akis(hesap, kanal)?.let {
            YayinAkisi.gelecek(it, Clock.System.now().epochSeconds)
        }
    }

    fun kullaniciAracisiSec(deger: String?) {
        // Blank or whitespace-only input becomes null, which stores no custom user agent. Example:
        // "  " gives null, and " X " gives "X".
        val temiz = deger?.trim()?.takeIf { it.isNotEmpty() }
        cihazAyarDeposu.guncelle { it.copy(kullaniciAracisi = temiz) }
        // The value is saved and applied right away, without waiting for a restart.
        kullaniciAracisiAyarla(temiz)
    }

    fun guvenliDnsSec(acik: Boolean) {
        cihazAyarDeposu.guncelle { it.copy(guvenliDns = acik) }
        // The value is saved and takes effect at once, the same way as at startup.
        guvenliDnsAyarla(acik)
    }

    fun sesPaneliAc(acik: Boolean) {
        _sesPaneli.value = acik
    }

    fun kanalListesiAc(acik: Boolean) { _kanalListesi.value = acik }

    fun ayarlariAc() {
        _ekran.value = Ekran.Ayarlar
    }

    /** Hesabım ekranını açar; önceki oturumun durumu sıfırlanır. */
    fun hesabimAc() {
        // The old data and web link are cleared so the previous visit's state is not shown while
        // loading.
        _hesabim.value = HesabimDurumu.Yukleniyor
        _webBaglantisi.value = null
        _ekran.value = Ekran.Hesabim
        hesabimYenile()
    }

    /** Hesap özetini arka planda tazeler. */
    fun hesabimYenile() {
        viewModelScope.launch {
            // A successful fetch builds a new Hazir, which drops any earlier error strip.
            _hesabim.value = try {
                // A device removal that runs meanwhile keeps its mark, so its spinner stays.
                HesabimDurumu.Hazir(bulut.hesapOzeti(), islemde = (_hesabim.value as? HesabimDurumu.Hazir)?.islemde)
            } catch (e: BulutHatasi) {
                // Eldeki veri varsa korunur, hata yalnızca şerit olarak eklenir.
                (_hesabim.value as? HesabimDurumu.Hazir)?.copy(hata = e.message)
                    ?: HesabimDurumu.Hata(e.message ?: "Hesap bilgisi alınamadı.")
            }
        }
    }

    /** Bir cihazı hesaptan kaldırır. */
    fun cihazKaldir(cihaz: CihazKaydi) {
        // Ignored unless account data is loaded.
        val su = _hesabim.value as? HesabimDurumu.Hazir ?: return
        // islemde marks the device row whose spinner shows while the removal runs.
        _hesabim.value = su.copy(islemde = cihaz.id)
        viewModelScope.launch {
            try {
                bulut.cihazKaldir(cihaz.id)
                // The device is removed from the snapshot taken before the mark, which also clears
                // islemde; hesabimYenile then refetches the full summary.
                _hesabim.value = su.copy(
                    ozet = su.ozet.copy(cihazlar = su.ozet.cihazlar.filterNot { it.id == cihaz.id })
                )
                hesabimYenile()
            } catch (e: BulutHatasi) {
                // On failure the state goes back to the pre-mark snapshot with the error attached.
                _hesabim.value = su.copy(hata = e.message)
            }
        }
    }

    /** Web girişi için bağlantı üretir; hazırlanırken yenisi istenmez. */
    fun webBaglantisiAl() {
        // Repeated requests while a link is being prepared are ignored; a ready or failed link can
        // be replaced.
        if (_webBaglantisi.value is WebBaglantisi.Hazirlaniyor) return
        _webBaglantisi.value = WebBaglantisi.Hazirlaniyor
        viewModelScope.launch {
            _webBaglantisi.value = try {
                WebBaglantisi.Hazir(bulut.webGirisBaglantisi())
            } catch (e: BulutHatasi) {
                WebBaglantisi.Hata(e.message ?: "Bağlantı alınamadı.")
            }
        }
    }

    fun webBaglantisiKapat() {
        // With the link cleared, the next back press on the account screen leaves the screen.
        _webBaglantisi.value = null
    }

    /** TV bağlama ekranını açar; isteğe bağlı başlangıç kodunu alır. */
    fun tvBaglaAc(kod: String = "") {
        // The form is reset so a previous success or error does not carry over to a new code.
        _tvBaglama.value = TvBaglamaDurumu()
        _ekran.value = Ekran.TvBagla(kod)
    }

    /**
     * Bir eşleştirme bağlantısı geldiğinde çağrılır.
     * Çözülemeyen adresler sessizce yok sayılır.
     */
    fun tvBaglantisiGeldi(adres: String) {
        // Unparseable addresses are dropped before the TV check.
        val kod = EslestirmeKodu.coz(adres) ?: return
        if (tvMi) return // bir TV başka bir TV bağlayamaz
        if (bulut.oturum.value == null) {
            // The code is kept until oturumuBaslat consumes it after a successful login.
            bekleyenTvKodu = kod
            _ekran.value = girisEkrani() // giriş bitince kod onay ekranına taşınır
        } else {
            tvBaglaAc(kod)
        }
    }

    /** Girilen kodla TV'yi onaylar; sonuç TV bağlama durumuna yazılır. */
    fun tvyiBagla(kodMetni: String) {
        // Ignored while a request runs or after a successful pairing; only tvBaglaAc resets the
        // form.
        if (_tvBaglama.value.calisiyor || _tvBaglama.value.baglanan != null) return
        val kod = EslestirmeKodu.coz(kodMetni)
        if (kod == null) {
            // A parse failure is reported without a network call.
            _tvBaglama.value = TvBaglamaDurumu(hata = "Kod 8 karakter olmalı (ör. ABCD-EFGH). TV ekranındaki kodu kontrol edin.")
            return
        }
        _tvBaglama.value = TvBaglamaDurumu(calisiyor = true)
        viewModelScope.launch {
            _tvBaglama.value = try {
                // On success, baglanan holds what tvOnayla returned, which also blocks further
                // attempts.
                TvBaglamaDurumu(baglanan = bulut.tvOnayla(kod))
            } catch (e: BulutHatasi) {
                TvBaglamaDurumu(hata = e.message)
            }
        }
    }

    /** Kısa kodla giriş akışını başlatır ve onayı bekler; kod geçersizleşirse yenisi alınır. */
    fun tvGirisiBaslat() {
        // Any earlier loop or login job is cancelled so only one polling loop exists.
        girisIsi?.cancel()
        _tvKodu.value = TvKoduDurumu.Aliniyor
        girisIsi = viewModelScope.launch {
            // Each pass requests a new code. An expired code (null from onayBekle) starts the next
            // pass; a failure to get a code ends the loop with an error.
            while (true) {
                val kod = try {
                    api.eslestirmeBaslat(cihaz)
                } catch (e: BulutHatasi) {
                    _tvKodu.value = TvKoduDurumu.Hata(e.message ?: "Kod alınamadı.")
                    return@launch
                }
                _tvKodu.value = TvKoduDurumu.Hazir(kod.kod, kod.onayAdresi)
                // continue here fetches a fresh code after the old one turns invalid.
                val token = onayBekle(kod.sorguAnahtari) ?: continue
                try {
                    oturumuBaslat(token)
                } catch (e: BulutHatasi) {
                    _tvKodu.value = TvKoduDurumu.Hata(e.message ?: "Giriş tamamlanamadı.")
                }
                // The loop ends after one login attempt, whether it succeeded or failed.
                return@launch
            }
        }
    }

    /**
     * Polls until the code is approved (returns the token) or reported invalid (returns null).
     * Network errors are logged and retried without limit, and only cancellation stops the wait
     * otherwise.
     */
    private suspend fun onayBekle(sorguAnahtari: String): String? {
        while (true) {
            // The delay comes before each poll and is also where cancelling girisIsi takes effect.
            delay(TV_SORGU_ARALIGI_MS)
            val durum = try {
                api.eslestirmeDurumu(sorguAnahtari)
            } catch (e: BulutHatasi) {
                Gunluk.uyar("Model", "Eşleştirme durumu alınamadı", e)
                continue
            }
            when (durum) {
                EslestirmeDurumu.Bekliyor -> Unit
                is EslestirmeDurumu.Onaylandi -> return durum.token
                EslestirmeDurumu.Gecersiz -> return null
            }
        }
    }

    fun tvGirisiDurdur() {
        val ekran = _ekran.value
        // Polling stops only once the screen has moved off the code screen; calls made while it is
        // still showing leave the loop running.
        if (ekran !is Ekran.TvGiris) girisIsi?.cancel()
    }

    /** TV'den e-posta girişine yedek geçiş. */
    fun epostaIleGiris() {
        // Code polling stops before the switch; tvden = true lets geri return to the code screen.
        girisIsi?.cancel()
        _girisDurumu.value = GirisDurumu()
        _ekran.value = Ekran.Giris(tvden = true)
    }

    fun cikisYap() {
        // The catalog load is cancelled at once, before the logout runs.
        yuklemeIsi?.cancel()
        // Kayıtlı listeleri silinecek profiller çıkıştan önce alınır.
        val hesapIdleri = depo.hesaplar.value.map { it.id }
        viewModelScope.launch {
            // Local catalogs and state are cleared only after the cloud logout returns.
            bulut.cikis()
            onbellek.clear()
            hesapIdleri.forEach(kayitliListeler::sil)
            _girisDurumu.value = GirisDurumu()
            _ekran.value = girisEkrani()
        }
    }

    /** Lisans durumunu sunucuya sorar; aktifse profillere geçer,
     * değilse lisans ekranında kalır. */
    fun lisansiKontrolEt() {
        // It shares the calisiyor guard with login, so the two requests cannot overlap.
        if (_girisDurumu.value.calisiyor) return
        _girisDurumu.value = GirisDurumu(calisiyor = true)
        viewModelScope.launch {
            try {
                val ozet = bulut.hesapOzeti()
                _girisDurumu.value = GirisDurumu()
                _ekran.value = if (ozet.lisans.aktif) Ekran.Profiller else Ekran.LisansYok(ozet)
            } catch (e: BulutHatasi) {
                _girisDurumu.value = GirisDurumu(hata = e.message)
            }
        }
    }

    /**
     * Any profile PIN is checked before the profile opens.
     */
    fun profilSec(hesap: Hesap) = profilKorumali(hesap) { profiliAc(hesap) }

    private fun profiliAc(hesap: Hesap) {
        // Parental unlocks from a previous profile do not carry over.
        _kilitAcik.value = emptySet()
        _ekran.value = Ekran.Ana(hesap)
        katalogYukle(hesap, zorla = false)
        // Both this profile's data and the shared GENEL record are requested from the cloud.
        bulut.profilAcildi(hesap.id)
        bulut.profilAcildi(HesapDeposu.GENEL)
    }

    /**
     * Loads from memory, then from disk, then from the network. The list in hand is shown first,
     * and a failed fetch falls back to it with a warning.
     */
    fun katalogYukle(hesap: Hesap, zorla: Boolean) {
        // Sonuç yalnızca bu hesap hâlâ ekrandaysa gösterilir.
        fun goster(durum: KatalogDurumu) {
            // Example: if the user switches to profile B while A's catalog loads, A's result is
            // not written.
            if (aktifHesapId() == hesap.id) _katalog.value = durum
        }

        yuklemeIsi?.cancel()
        val onbellekte = onbellek[hesap.id]
        // A memory hit without zorla returns at once, with no staleness check and no network call.
        if (onbellekte != null && !zorla) {
            _katalog.value = KatalogDurumu.Hazir(onbellekte)
            return
        }
        // On a forced reload the current list stays visible instead of the loading state.
        if (onbellekte == null) _katalog.value = KatalogDurumu.Yukleniyor
        yuklemeIsi = viewModelScope.launch {
            // Diskteki kopya yalnız bellekte yoksa okunur.
            val kayitli = if (onbellekte == null) withContext(Dispatchers.Default) {
                kayitliListeler.oku(hesap.id)
            } else null
            val eldeki = onbellekte ?: kayitli?.katalog
            // The network is used when forced, when nothing is in hand, or when the disk copy
            // reports stale. A copy from memory is never checked for staleness, because kayitli is
            // null in that case.
            val taze = zorla || eldeki == null ||
                kayitli?.eskimisMi(Clock.System.now().toEpochMilliseconds()) == true
            if (eldeki != null) {
                onbellek[hesap.id] = eldeki
                // Önce eldeki liste gösterilir.
                goster(KatalogDurumu.Hazir(eldeki, guncelleniyor = taze))
                if (!taze) return@launch // taze kopya — ağa çıkmaya gerek yok
            }

            // With nothing to show yet, the live-only part is shown while films and series load.
            val sonuc = kaynak.katalogGetir(hesap) { if (eldeki == null) goster(KatalogDurumu.Hazir(it, guncelleniyor = true)) }
                .onFailure { Gunluk.uyar("Model", "Katalog yüklenemedi", it) }
            // A load that was superseded during the fetch stops here, before it overwrites the
            // memory or disk copy.
            ensureActive()
            val listeYeni = sonuc.getOrNull()
            if (listeYeni != null) {
                onbellek[hesap.id] = listeYeni
                goster(KatalogDurumu.Hazir(listeYeni))
                // Saved with the current epoch milliseconds, the time that eskimisMi later
                // compares against.
                kayitliListeler.kaydet(hesap.id, listeYeni, Clock.System.now().toEpochMilliseconds())
                return@launch
            }

            // Yüklenemezse eldeki (bellekteki ya da kayıtlı) liste uyarıyla birlikte gösterilir.
            val hata = kullaniciMesaji(sonuc.exceptionOrNull() ?: IllegalStateException())
            eldeki?.let {
                goster(KatalogDurumu.Hazir(it, uyari = "Liste güncellenemedi, kayıtlı liste gösteriliyor. $hata"))
                return@launch
            }
            // Reached only when nothing was in memory or on disk.
            goster(KatalogDurumu.Hata(hata))
        }
    }

    fun hesapFormuAc(hesap: Hesap?) {
        // Editing an existing profile asks for its PIN first; a new profile opens the form
        // directly.
        hesap?.let { profilKorumali(it) { formuAc(hesap) } } ?: formuAc(null)
    }

    private fun formuAc(hesap: Hesap?) {
        // A pending validation from an earlier form is cancelled so its result cannot land here.
        dogrulamaIsi?.cancel()
        _formDurumu.value = FormDurumu()
        _ekran.value = Ekran.HesapFormu(hesap)
    }

    fun hesapKaydet(hesap: Hesap) {
        if (_formDurumu.value.dogrulaniyor) return
        _formDurumu.value = FormDurumu(dogrulaniyor = true)
        dogrulamaIsi = viewModelScope.launch {
            // The profile is validated against the source first; it is saved to the cloud only if
            // validation passes.
            val sonuc = kaynak.dogrula(hesap)
            // Kullanıcı formdan ayrıldıysa sonuç gösterilmez.
            ensureActive()
            // When the user has left the form, the result is dropped without any message.
            if (_ekran.value !is Ekran.HesapFormu) return@launch
            sonuc.onFailure { _formDurumu.value = FormDurumu(hata = kullaniciMesaji(it)); return@launch }
            try {
                bulut.profilKaydet(hesap)
            } catch (e: BulutHatasi) {
                _formDurumu.value = FormDurumu(hata = e.message)
                return@launch
            }
            // This profile's memory and disk catalogs are dropped, so its next open loads from the
            // network.
            yuklemeIsi?.cancel()
            onbellek.remove(hesap.id)
            kayitliListeler.sil(hesap.id)
            _formDurumu.value = FormDurumu()
            // Yalnızca form hâlâ açıksa profil listesine dön.
            if (_ekran.value is Ekran.HesapFormu) _ekran.value = Ekran.Profiller
        }
    }

    fun hesapSil(hesapId: String) {
        // It shares the dogrulaniyor guard with hesapKaydet.
        if (_formDurumu.value.dogrulaniyor) return
        _formDurumu.value = FormDurumu(dogrulaniyor = true)
        dogrulamaIsi = viewModelScope.launch {
            try {
                bulut.profilSil(hesapId)
            } catch (e: BulutHatasi) {
                _formDurumu.value = FormDurumu(hata = e.message)
                return@launch
            }
            onbellek.remove(hesapId)
            kayitliListeler.sil(hesapId)
            _formDurumu.value = FormDurumu()
            if (_ekran.value is Ekran.HesapFormu) _ekran.value = Ekran.Profiller
        }
    }

    fun favoriDegistir(hesap: Hesap, icerik: Icerik) {
        // The favourite is toggled locally, and the FAVORILER record is marked changed for cloud
        // sync.
        depo.favoriDegistir(hesap.id, favoriAnahtari(icerik))
        bulut.degisti(hesap.id, HesapDeposu.FAVORILER)
    }

    fun icerikSec(hesap: Hesap, liste: List<Icerik>, sira: Int) {
        // sira must be a valid index into liste.
        val secilen = liste[sira]
        // A series entry with no stream address opens its detail screen instead of playing.
        if (secilen.tur == IcerikTuru.DIZI && secilen.akisAdresi.isEmpty()) {
            diziAc(hesap, secilen)
        } else {
            // Example: for [film A, series S without an address, film B], choosing B gives the
            // playlist [A, B] starting at index 1.
            val ayniTur = liste.filter { it.tur == secilen.tur && it.akisAdresi.isNotEmpty() }
            // Aynı türdeki oynatılabilir öğeler sırayla gezilir; kaldığı yerden başlanır.
            _ekran.value = Ekran.Oynatici(
                hesap,
                ayniTur,
                ayniTur.indexOf(secilen),
                _ekran.value,
                kaldigiYer(hesap, secilen)
            )
        }
    }

    // Öğenin künyesi; dizi bölümlerinde üst dizinin künyesi alınır.
    // Sonuçlar hesap, tür ve kimliğe göre bellekte tutulur.
    suspend fun kunye(hesap: Hesap, oge: Icerik): Kunye {
        // Episodes with a diziId look up their parent series through a series Icerik with an empty
        // address. Other "bolum-" ids return an empty Kunye without any lookup.
        val icerik =
            when {
                oge.diziId != null ->
                    Icerik(oge.diziId, oge.ad, oge.logo, oge.kategoriId, "", IcerikTuru.DIZI)
                oge.id.startsWith("bolum-") -> return Kunye()
                else -> oge
            }
        val onbellekAnahtari = "${hesap.id}:${icerik.tur}:${icerik.id}"
        // A cached entry returns without a network call.
        kunyeler[onbellekAnahtari]?.let { return it }
        val sonuc = try {
            kaynak.kunye(hesap, icerik)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Gunluk.uyar("Model", "Künye alınamadı", e)
            return Kunye() // boş künyeler bellekte tutulmaz; tekrar bakılır
        }
        // The whole map is cleared once it is full, before the new entry is added.
        if (kunyeler.size >= KUNYE_SINIRI) kunyeler.clear()
        kunyeler[onbellekAnahtari] = sonuc
        return sonuc
    }

    fun diziAc(hesap: Hesap, dizi: Icerik) {
        diziIsi?.cancel()
        _dizi.value = DiziDurumu.Yukleniyor
        // Back from the detail screen returns to the current Ana state with its tab and category,
        // or to a fresh Ana screen.
        val donus = when (val s = _ekran.value) { is Ekran.Ana -> s; else -> Ekran.Ana(hesap) }
        _ekran.value = Ekran.DiziDetay(hesap, dizi, donus)
        diziIsi = viewModelScope.launch {
            _dizi.value = try {
                DiziDurumu.Hazir(kaynak.diziDetayi(hesap, dizi))
            } catch (e: CancellationException) {
                throw e // iptal hata olarak gösterilmez
            } catch (e: Exception) {
                DiziDurumu.Hata(kullaniciMesaji(e))
            }
        }
    }

    fun bolumOynat(hesap: Hesap, dizi: Icerik, bolumler: List<Bolum>, sira: Int) {
        // Episodes become FILM items with a "bolum-" id and diziId, which is how kunye finds the
        // series and history resumes them.
        val liste = bolumler.map { bolum ->
            val adIcerir = bolum.ad.contains(dizi.ad, ignoreCase = true)
            Icerik(
                id = "bolum-${bolum.id}",
                // Bölüm adı dizi adını içeriyorsa kendisi yeter, değilse başa eklenir.
                ad = if (adIcerir) bolum.ad else "${dizi.ad} · ${bolum.ad}",
                logo = dizi.logo,
                kategoriId = dizi.kategoriId,
                akisAdresi = bolum.akisAdresi,
                tur = IcerikTuru.FILM,
                diziId = dizi.id
            )
        }
        // Back from the player returns to the current detail screen if one is showing, otherwise
        // to a new detail screen for this series.
        val detay = _ekran.value as? Ekran.DiziDetay ?: Ekran.DiziDetay(hesap, dizi)
        // The start position comes from watch history for the chosen episode.
        _ekran.value = Ekran.Oynatici(hesap, liste, sira, detay, kaldigiYer(hesap, liste[sira]))
    }

    /** İzleme kaydından devam eder; bölümse dizisi katalogda bulunup
     * bölüm listesiyle oynatılır. */
    fun devamEt(hesap: Hesap, kayit: IzlemeKaydi) {
        // The series is found only in the catalog that is currently loaded; if the catalog is not
        // ready or lacks the series, the saved item plays alone.
        val dizi = kayit.icerik.diziId?.let { id ->
            (_katalog.value as? KatalogDurumu.Hazir)?.katalog?.icerikler
                ?.firstOrNull { it.tur == IcerikTuru.DIZI && it.id == id }
        }
        if (dizi == null) { tekBasinaOynat(hesap, kayit); return }
        diziIsi?.cancel()
        _dizi.value = DiziDurumu.Yukleniyor
        val donus = when (val s = _ekran.value) { is Ekran.Ana -> s; else -> Ekran.Ana(hesap) }
        _ekran.value = Ekran.DiziDetay(hesap, dizi, donus)
        diziIsi = viewModelScope.launch {
            val detay = try {
                kaynak.diziDetayi(hesap, dizi)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _dizi.value = DiziDurumu.Hata(kullaniciMesaji(e))
                return@launch
            }
            _dizi.value = DiziDurumu.Hazir(detay)
            // Bölüm dizide bulunamazsa kaydedilmiş adresiyle tek başına oynatılır.
            val yer = SonrakiBolum.bolumYeri(detay, kayit.icerik.id)
            if (yer == null) tekBasinaOynat(hesap, kayit)
            else bolumOynat(hesap, dizi, detay.sezonlar[yer.first].bolumler, yer.second)
        }
    }

    private fun tekBasinaOynat(hesap: Hesap, kayit: IzlemeKaydi) {
        // Playback resumes at the record's saved position, and back returns to the current screen.
        _ekran.value = Ekran.Oynatici(hesap, listOf(kayit.icerik), 0, _ekran.value, kayit.konumMs)
    }

    fun ilerlemeKaydet(
        hesap: Hesap,
        icerik: Icerik,
        konumMs: Long,
        sureMs: Long,
        siradaki: Boolean = false,
        son: Boolean = false
    ) {
        // Zero or negative durations and replay items are not recorded.
        if (sureMs <= 0 || icerik.id.startsWith("arsiv-")) return
        depo.izlemeKaydet(
            hesap.id,
            IzlemeKaydi(icerik, konumMs, sureMs, Clock.System.now().toEpochMilliseconds(), siradaki)
        )
        // son is passed on to the cloud change mark for the history record.
        bulut.degisti(hesap.id, HesapDeposu.GECMIS, son)
    }

    fun devamdanKaldir(hesap: Hesap, icerik: Icerik) {
        depo.devamdanKaldir(hesap.id, icerik, Clock.System.now().toEpochMilliseconds())
        // Always passes true as the last argument, unlike ilerlemeKaydet, which passes son.
        bulut.degisti(hesap.id, HesapDeposu.GECMIS, true)
    }

    // Arka plana geçerken bekleyen değişiklikler gönderilir ve süren izleme bitirilir.
    fun arkaPlanaGecti() {
        // Pending changes are sent every time. The watch end is sent only while watching, and
        // izlenen is kept so oneGeldi can restart the report loop.
        bulut.bekleyenleriGonder()
        if (izlenen == null) return
        izlemeIsi?.cancel()
        bulut.izlemeBitti()
    }

    // İzleme dakikada bir bildirilir; hesapta aynı anda izleyen başkaları
    // varsa bir kez uyarılır. İzleme bitince durum sıfırlanır.
    fun izleniyor(hesap: Hesap, icerik: Icerik) {
        izlenen = hesap to icerik
        // A loop from an earlier item is cancelled so only one reports.
        izlemeIsi?.cancel()
        izlemeIsi =
            viewModelScope.launch {
                // Kısa süreli açılışlar bildirilmez.
                delay(IZLEME_ILK_BEKLEME_MS)
                while (true) {
                    // A null or empty result means no other viewers.
                    val digerleri = bulut.izlemeBildir(hesap.id, icerik.ad, icerik.tur.name)
                    if (!izlemeUyarisiGosterildi && !digerleri.isNullOrEmpty()) {
                        izlemeUyarisiGosterildi = true
                        // The warning text is shown once and is not shown again until izlemeBitti
                        // resets the flag.
                        _izlemeUyarisi.value = IzlemeUyarisi.metin(digerleri)
                    }
                    delay(IZLEME_ARALIGI_MS)
                }
            }
    }

    // İzleme bitince bildirim döngüsü durur ve bitiş buluta bildirilir.
    fun izlemeBitti() {
        // Returns early when nothing is being watched.
        if (izlenen == null) return
        izlenen = null
        izlemeIsi?.cancel()
        izlemeIsi = null
        izlemeUyarisiGosterildi = false
        _izlemeUyarisi.value = null
        bulut.izlemeBitti()
    }

    fun izlemeUyarisiKapat() {
        _izlemeUyarisi.value = null
    }

    // Uygulama öne gelince çağrılır: oynatıcıda duran izleme bildirimi yeniden
    // başlatılır ve açık profilin verisi en çok 20 sn'de bir yeniden çekilir.
    fun oneGeldi() {
        // The loop restarts only if the player is still showing and the loop is not running, for
        // example after arkaPlanaGecti cancelled it.
        izlenen?.let { (hesap, icerik) ->
            if (_ekran.value is Ekran.Oynatici && izlemeIsi?.isActive != true) {
                izleniyor(hesap, icerik)
            }
        }
        // Only the Ana and detail screens trigger a data refetch.
        val hesapId =
            when (val ekran = _ekran.value) {
                is Ekran.Ana -> ekran.hesap.id
                is Ekran.DiziDetay -> ekran.hesap.id
                else -> return
            }
        val simdi = Clock.System.now().toEpochMilliseconds()
        // Example: with a last fetch at 10 000 ms and now at 25 000 ms, the 15 000 ms gap is under
        // 20 000, so nothing is fetched.
        if (simdi - sonCekme < CEKME_ARALIGI_MS) return
        sonCekme = simdi
        bulut.profilAcildi(hesapId)
        bulut.profilAcildi(HesapDeposu.GENEL)
    }

    /**
     * Returns Unit if every send finished in time, or null if the 4 s limit ran out.
     */
    suspend fun kapanirken(): Unit? {
        izlemeIsi?.cancel()
        // Kalan bildirimler ve izleme bitişi en çok 4 sn beklenir.
        val bitis = if (izlenen != null) bulut.izlemeBitti() else null
        return withTimeoutOrNull(KAPANIS_BEKLEMESI_MS) {
            (bulut.bekleyenleriGonder() + listOfNotNull(bitis)).joinAll()
        }
    }

    fun profillereDon() {
        // Cancels the catalog load and closes the menu and all parental unlocks.
        yuklemeIsi?.cancel()
        _uzunMenu.value = null
        _kilitAcik.value = emptySet()
        _ekran.value = Ekran.Profiller
    }

    fun sekmeSec(sekme: AnaSekme) {
        val su = _ekran.value as? Ekran.Ana ?: return
        // Changing tab also clears the open category.
        _ekran.value = su.copy(sekme = sekme, kategoriId = null)
    }

    fun kategoriAc(sekme: AnaSekme, kategoriId: String) {
        val su = _ekran.value as? Ekran.Ana ?: return
        _ekran.value = su.copy(sekme = sekme, kategoriId = kategoriId)
    }

    /** Verilen sekme türünün düzenleyicisini açar; null düzenleyiciyi kapatır. */
    fun duzenleyiciAc(tur: Sekme?) {
        val su = _ekran.value as? Ekran.Ana ?: return
        _ekran.value = su.copy(duzenlenen = tur)
    }

    /** Verilen kategorinin içerik düzenleyicisini açar; null düzenleyiciyi kapatır. */
    fun icerikDuzenleyiciAc(kategoriId: String?) {
        val su = _ekran.value as? Ekran.Ana ?: return
        _ekran.value = su.copy(icerigiDuzenlenen = kategoriId)
    }

    /** Profil ayarını değiştirir ve değişikliği buluta bildirir. */
    fun ayarGuncelle(hesap: Hesap, degisim: (ProfilAyarlari) -> ProfilAyarlari) {
        // The change is saved locally first, then the AYARLAR record is marked changed for cloud
        // sync.
        depo.ayarGuncelle(hesap.id, degisim)
        bulut.degisti(hesap.id, HesapDeposu.AYARLAR)
    }

    // Tüm profillere ortak ayarlar sıfır kimlikli kayıtta tutulur.
    private fun genelAyar(): ProfilAyarlari =
        ayarlar.value[HesapDeposu.GENEL] ?: ProfilAyarlari()

    /** Profilin kilit ayarlarını yazar; ebeveyn PIN'i değiştiyse ortak
     * ayarlara da yazılır. */
    fun kilitGuncelle(hesap: Hesap, degisim: (ProfilAyarlari) -> ProfilAyarlari) {
        // Starts from the effective settings for this profile, which also carry the current
        // ebeveynPin used in the comparison below.
        val once = EbeveynKilidi.profilIcin(hesap, ayarlar.value)
        val yeni = degisim(once)
        // Profile yalnızca kilit alanları yazılır.
        ayarGuncelle(hesap) {
            it.copy(
                kilitliKategoriler = yeni.kilitliKategoriler,
                kilitliIcerikler = yeni.kilitliIcerikler
            )
        }
        // The parental PIN is kept in the shared GENEL record, not in the profile's own record.
        if (yeni.ebeveynPin != once.ebeveynPin) {
            depo.ayarGuncelle(HesapDeposu.GENEL) { it.copy(ebeveynPin = yeni.ebeveynPin) }
            bulut.degisti(HesapDeposu.GENEL, HesapDeposu.AYARLAR)
        }
    }

    /** Ebeveyn PIN'i doğrulanınca bu profilin kilitli kategorileri gösterilir. */
    fun kilidiAc(hesap: Hesap) {
        // Without a parental PIN there is nothing to unlock, so no prompt opens.
        if (genelAyar().ebeveynPin == null) return
        // oturumuAc = true makes a correct PIN add this profile to kilitAcik; the callback itself
        // does nothing.
        _pinIstegi.value = PinIstegi(
            hesap = hesap,
            olustur = false,
            oturumuAc = true,
            unuttum = "Loca hesabının Profiller sayfasında ebeveyn PIN'ini kaldır.",
            mesaj = "Kilitli kategorileri göstermek için ebeveyn PIN'i gerekiyor."
        ) {}
    }

    /** Bu profil için açılmış kilidi yeniden kapatır. */
    fun kilitle(hesap: Hesap) {
        // Removes only this profile's unlock; other profiles keep theirs.
        _kilitAcik.value = _kilitAcik.value - hesap.id
    }

    /** Ebeveyn PIN'i varsa ve bu profilin kilidi açılmamışsa önce PIN sorulur;
     * [eylem] onaydan sonra çalışır. */
    fun korumali(hesap: Hesap, eylem: () -> Unit) {
        // The action runs at once when no PIN is set or this profile is already unlocked.
        if (genelAyar().ebeveynPin == null || hesap.id in _kilitAcik.value) {
            eylem()
        } else {
            _pinIstegi.value = PinIstegi(
                hesap = hesap,
                olustur = false,
                oturumuAc = false,
                unuttum = "Loca hesabının Profiller sayfasında ebeveyn PIN'ini kaldır.",
                mesaj = "Kategori ayarlarını değiştirmek için ebeveyn PIN'i gerekiyor."
            ) { eylem() }
        }
    }

    /** Ebeveyn PIN'i oluşturma isteği açar; [sonra] PIN kaydedilince çalışır. */
    fun pinOlustur(hesap: Hesap, sonra: () -> Unit = {}) {
        // olustur = true makes pinGir save the entered PIN as the parental PIN instead of checking
        // it.
        _pinIstegi.value = PinIstegi(
            hesap = hesap,
            olustur = true,
            oturumuAc = false,
            mesaj = "Kilitli kategoriler bu 4 haneli PIN girilmeden görünmez."
        ) { sonra() }
    }

    /**
     * Profilin kendi PIN'i varsa önce onu sorar; [eylem] doğru PIN
     * girildikten sonra çalışır. PIN yoksa eylem hemen çalışır.
     */
    private fun profilKorumali(hesap: Hesap, eylem: () -> Unit) {
        // The profile PIN is read from the profile's own settings, not from GENEL.
        val ayarlari = ayarlar.value[hesap.id]
        if (ayarlari?.profilPin == null) {
            eylem()
        } else {
            _pinIstegi.value = PinIstegi(
                hesap, olustur = false, oturumuAc = false, profil = true,
                unuttum = "Loca hesabının Profiller sayfasında ${hesap.ad} profilinin PIN'ini kaldır.",
                mesaj = "${hesap.ad} profili kilitli. Girmek için profil PIN'ini gir."
            ) { eylem() }
        }
    }

    /** Profile giriş PIN'i oluşturma isteği açar. */
    fun profilPinOlustur(hesap: Hesap) {
        // The empty callback means nothing further happens after the PIN is saved.
        _pinIstegi.value = PinIstegi(
            hesap = hesap,
            olustur = true,
            oturumuAc = false,
            profil = true,
            mesaj = "Bu profile girerken bu 4 haneli PIN sorulur."
        ) {}
    }

    fun profilPinKaldir(hesap: Hesap) {
        // Removing the PIN needs no prompt here and is synced like any other setting.
        ayarGuncelle(hesap) { it.copy(profilPin = null) }
    }

    /** Hata sonrası PIN'i tekrar denemek için kalan bekleme; 0 ise tuşlar açık. */
    fun pinBeklemeMs(): Long =
        (pinBeklemeBitis - Clock.System.now().toEpochMilliseconds()).coerceAtLeast(0L)

    /**
     * Bekleyen PIN isteğini yanıtlar. Oluştururken geçerli PIN kaydedilir;
     * doğrularken yanlış girişten sonra bir süre yeni deneme kabul edilmez.
     *
     * @return true ise PIN kabul edildi
     */
    fun pinGir(pin: String): Boolean {
        // Returns false when no request is pending.
        val istek = _pinIstegi.value ?: return false
        if (istek.olustur) {
            // A malformed PIN is rejected without counting as a wrong attempt, and the request
            // stays open.
            if (!EbeveynKilidi.gecerliPin(pin)) return false
            // A profile PIN is written to the profile; a parental PIN goes through kilitGuncelle
            // into GENEL.
            if (istek.profil) ayarGuncelle(istek.hesap) { it.copy(profilPin = pin) }
            else kilitGuncelle(istek.hesap) { it.copy(ebeveynPin = pin) }
        } else {
            // While the wait runs, even a correct PIN is rejected and the attempt is not counted.
            if (pinBeklemeMs() > 0) return false
            val dogru = if (istek.profil) {
                // A profile with no stored settings is checked against defaults.
                EbeveynKilidi.profilPinDogruMu(ayarlar.value[istek.hesap.id] ?: ProfilAyarlari(), pin)
            } else {
                EbeveynKilidi.dogruMu(genelAyar(), pin)
            }
            if (!dogru) {
                // The counter carries across requests, so each wrong PIN makes beklemeMs compute a
                // wait from the total so far.
                yanlisPin++
                pinBeklemeBitis =
                    Clock.System.now().toEpochMilliseconds() + EbeveynKilidi.beklemeMs(yanlisPin)
                return false
            }
            yanlisPin = 0
            // Only requests with oturumuAc unlock the profile for later kilitAcik checks.
            if (istek.oturumuAc) _kilitAcik.value = _kilitAcik.value + istek.hesap.id
        }
        // The request is cleared before the callback, so a new prompt opened by the callback is
        // not wiped.
        _pinIstegi.value = null
        istek.sonra()
        return true
    }

    fun pinIptal() {
        _pinIstegi.value = null
    }

    /**
     * PIN sıfırlandığında çağrılır: istek kapatılır, ortak ayarlar ve
     * profilin verisi yeniden çekilir.
     */
    fun pinSifirlandi() {
        // Does nothing when no request is pending; the request's profile decides which data is
        // refetched.
        val istek = _pinIstegi.value ?: return
        _pinIstegi.value = null
        bulut.profilAcildi(HesapDeposu.GENEL)
        bulut.profilAcildi(istek.hesap.id)
    }

    fun uzunMenuAc(hedef: MenuHedefi?) {
        _uzunMenu.value = hedef
    }

    fun menuEylemi(hesap: Hesap, hedef: MenuHedefi, eylem: MenuEylemi) {
        // The menu closes before the action runs, even when the action opens a PIN prompt.
        _uzunMenu.value = null
        // Kilit değişiklikleri ebeveyn PIN'i ister.
        when (eylem) {
            // Only content targets can be added to or removed from favourites; other targets are
            // ignored.
            MenuEylemi.LISTEME_EKLE, MenuEylemi.LISTEMDEN_CIKAR ->
                (hedef as? MenuHedefi.Icerigi)?.let { favoriDegistir(hesap, it.icerik) }
            // gizlemeDegisimi turns the target into a settings change function that ayarGuncelle
            // applies.
            MenuEylemi.GIZLE -> ayarGuncelle(hesap, UzunBasma.gizlemeDegisimi(hedef))
            MenuEylemi.DEVAMDAN_KALDIR ->
                (hedef as? MenuHedefi.Icerigi)?.let { devamdanKaldir(hesap, it.icerik) }
            MenuEylemi.YAYIN_AKISI ->
                (hedef as? MenuHedefi.Icerigi)?.let { _yayinAkisiPaneli.value = it.icerik }
            MenuEylemi.KILITLE, MenuEylemi.KILIDI_KALDIR ->
                UzunBasma.kilitDegisimi(hedef).let { degisim ->
                    if (genelAyar().ebeveynPin == null) {
                        // Henüz PIN yoksa önce oluşturulur, ardından kilit uygulanır.
                        pinOlustur(hesap) { kilitGuncelle(hesap, degisim) }
                    } else {
                        // With a PIN set, the lock change runs only after the PIN prompt accepts,
                        // unless the profile is already unlocked.
                        korumali(hesap) { kilitGuncelle(hesap, degisim) }
                    }
                }
        }
    }

    /**
     * Looks up the start position for this item in the profile's history; an empty history is
     * passed when the profile has none.
     */
    private fun kaldigiYer(hesap: Hesap, icerik: Icerik): Long =
        IzlemeGecmisi.kaldigiYer(gecmis.value[hesap.id].orEmpty(), icerik)

    /**
     * Returns true when it handled the press and false to leave it to the system; overlays close
     * before screens change.
     */
    fun geri(): Boolean = when {
        // Katmanlı pencerelerde en üstteki önce kapanır.
        _pinIstegi.value != null -> { _pinIstegi.value = null; true }
        _uzunMenu.value != null -> { _uzunMenu.value = null; true }
        _yayinAkisiPaneli.value != null -> { _yayinAkisiPaneli.value = null; true }
        // Açık oynatıcı panelleri ekrandan önce kapanır.
        _sesPaneli.value -> { _sesPaneli.value = false; true }
        _kanalListesi.value -> { _kanalListesi.value = false; true }
        _bilgiPaneli.value -> { _bilgiPaneli.value = false; true }
        else ->
            when (val ekran = _ekran.value) {
                is Ekran.Giris ->
                    if (ekran.tvden) {
                        _ekran.value = Ekran.TvGiris
                        true
                    } else false
                Ekran.TvGiris -> false // ilk giriş ekranı; çıkış davranışı sistemin
                is Ekran.LisansYok -> false // lisans ekranı geriyle kapanmaz
                is Ekran.TvBagla -> { _ekran.value = Ekran.Profiller; true }
                Ekran.Ayarlar -> { _ekran.value = Ekran.Profiller; true }
                Ekran.Hesabim -> {
                    // An open web link closes first; a second press leaves the screen.
                    if (_webBaglantisi.value != null) _webBaglantisi.value = null
                    else _ekran.value = Ekran.Profiller
                    true
                }
                is Ekran.Oynatici -> {
                    // The watch end is reported before the player closes.
                    izlemeBitti()
                    _ekran.value = ekran.donus
                    true
                }
                is Ekran.DiziDetay -> {
                    // The series load is cancelled so a late result is not written after leaving.
                    diziIsi?.cancel()
                    _ekran.value = ekran.donus
                    true
                }
                is Ekran.HesapFormu -> {
                    // Form state is reset so reopening the form starts clean.
                    dogrulamaIsi?.cancel()
                    _formDurumu.value = FormDurumu()
                    _ekran.value = Ekran.Profiller
                    true
                }
                Ekran.Profiller -> false
                is Ekran.Ana -> {
                    // Önce açık düzenleyiciler, sonra kategori ve sekme geri alınır.
                    when {
                        ekran.icerigiDuzenlenen != null ->
                            _ekran.value = ekran.copy(icerigiDuzenlenen = null)
                        ekran.duzenlenen != null ->
                            _ekran.value = ekran.copy(duzenlenen = null)
                        ekran.kategoriId != null ->
                            _ekran.value = ekran.copy(kategoriId = null)
                        ekran.sekme != AnaSekme.ANA ->
                            _ekran.value = ekran.copy(sekme = AnaSekme.ANA)
                        else -> {
                            // The catalog load is cancelled when leaving the profile entirely.
                            yuklemeIsi?.cancel()
                            _ekran.value = Ekran.Profiller
                        }
                    }
                    true
                }
            }
    }

    /**
     * Profile id of the screen that shows a catalog; goster in katalogYukle compares against it.
     */
    private fun aktifHesapId(): String? = when (val ekran = _ekran.value) {
        is Ekran.Ana -> ekran.hesap.id
        is Ekran.Oynatici -> ekran.hesap.id
        is Ekran.DiziDetay -> ekran.hesap.id
        else -> null
    }

    /**
     * KatalogHatasi messages are shown as they are; any other error gets a generic text with its
     * message or class name.
     */
    private fun kullaniciMesaji(hata: Throwable): String =
        (hata as? KatalogHatasi)?.message
            ?: "Beklenmeyen bir hata oluştu: ${hata.message ?: hata.javaClass.simpleName}"
}
