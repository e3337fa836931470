package com.aldadex.seyir.bulut

import com.aldadex.seyir.DosyaDeposu
import com.aldadex.seyir.Gunluk
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.HesapDeposu
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Sunucu (Loca) ile senkron.
 *
 *  - **Oturum.** Token dosyada durur; istekler bununla atılır. Oturum düşerse yerel oturum
 *    kapatılır ve [oturumDustuBildir] çağrılır.
 *  - **Profiller.** Sunucudaki profiller çekilir; yalnız bu cihazda olanlar sunucuya itilir.
 *  - **Veriler.** [HesapDeposu.SENKRON_ANAHTARLARI], hesap başına, anahtar başına birer sürümle.
 *    Yerel değişiklik [BEKLEME_MS] (Geçmiş için [GECMIS_BEKLEMESI_MS]) sonra gönderilir.
 *  - **Defter.** Sürümler ve gönderilmeyi bekleyen (kirli) anahtarlar ayrı bir dosyada tutulur.
 */
class BulutSenkronu(
    private val api: LocaApi,
    private val depo: HesapDeposu,
    private val dosyalar: DosyaDeposu,
    private val kapsam: CoroutineScope,
    private val oturumDustuBildir: () -> Unit,
) {
    private val json = Json { ignoreUnknownKeys = true }

    private val _oturum = MutableStateFlow(okuOturum())
    /** Açık oturum; yoksa `null`. */
    val oturum: StateFlow<Oturum?> = _oturum.asStateFlow()

    /** Bu aygıtın bildiği sunucu adresi. */
    val sunucuAdresi: String get() = api.adres

    private var defter: SenkronDefteri = okuDefter()
    private val gonderimler = mutableMapOf<String, Job>()

    /**
     * Hesap başına, anahtar başına yerel değişiklik sayacı. Gönderim sürerken yeni bir değişiklik
     * olup olmadığı bu sayaca bakılarak anlaşılır.
     */
    private val degisiklikler = mutableMapOf<String, Long>()

    fun oturumAc(oturum: Oturum) {
        _oturum.value = oturum
        dosyalar.yaz(OTURUM_DOSYASI, json.encodeToString(oturum))
    }

    /** Hesap özetini çeker; ad ya da e-posta değiştiyse oturumu günceller. */
    suspend fun hesapOzeti(): HesapOzeti {
        val oturum = gerekliOturum()
        val ozet = cagir { api.hesap(oturum.token) }
        // The file is rewritten only when the name or email changed.
        if (ozet.ad != oturum.ad || ozet.email != oturum.email) {
            oturumAc(oturum.copy(ad = ozet.ad, email = ozet.email))
        }
        return ozet
    }

    // ---- Profiller --------------------------------------------------------

    /** Sunucudaki profilleri çeker, yalnız bu cihazda olanları iter, yerele uygular. */
    suspend fun profilleriCek() {
        val oturum = gerekliOturum()
        val sunucudaki = cagir { api.profiller(oturum.token) }

        // Ids deleted on the server count as known, so a profile deleted elsewhere is not pushed
        // back.
        val bilinen = sunucudaki.profiller.map { it.id }.toSet() + sunucudaki.silinenler
        val itilecek = depo.hesaplar.value
            .filter { it.id !in bilinen }
            .mapIndexed { sira, hesap ->
                cagir { api.profilKaydet(oturum.token, hesap, sunucudaki.profiller.size + sira) }
                // Every key is marked dirty, so if a send fails it stays in the defter for a later
                // retry.
                HesapDeposu.SENKRON_ANAHTARLARI.forEach { kirliIsaretle(hesap.id, it) }
                hesap
            }

        // The local list is replaced: a local profile that is known to the server but not among
        // its profiles is dropped.
        depo.hesaplariDegistir(sunucudaki.profiller + itilecek)
        itilecek.forEach { verileriGonder(it.id) }
    }

    /** Bir profili sunucuya yazar ve yerelde kaydeder. */
    suspend fun profilKaydet(hesap: Hesap) {
        val oturum = gerekliOturum().token
        // An existing profile keeps its index. A new one goes to the end.
        val sira = depo.hesaplar.value.indexOfFirst { it.id == hesap.id }
            .takeIf { it >= 0 } ?: depo.hesaplar.value.size
        cagir { api.profilKaydet(oturum, hesap, sira) }
        depo.kaydet(hesap)
    }

    suspend fun profilSil(hesapId: String) {
        val oturum = gerekliOturum().token
        cagir { api.profilSil(oturum, hesapId) }
        depo.sil(hesapId)
    }

    // ---- İzleme -----------------------------------------------------------

    /** İzlemeyi sunucuya bildirir; aynı içeriği izleyenleri döndürür. Oturum yoksa `null`. */
    suspend fun izlemeBildir(hesapId: String, ad: String, tur: String): List<Izleyen>? {
        val token = _oturum.value?.token ?: return null
        var yanit: List<Izleyen>? = null
        // `yanit` stays null when the call fails and the error is only logged.
        arkaPlanda("izleme bildirilemedi") {
            yanit = izlemeBildirIslemi(token, hesapId, ad, tur)
        }
        return yanit
    }

    /** İzlemenin bittiğini arka planda bildirir. Oturum yoksa `null`. */
    fun izlemeBitti(): Job? {
        val token = _oturum.value?.token ?: return null
        return kapsam.launch {
            arkaPlanda("izleme bitişi bildirilemedi") { izlemeBittiIslemi(token) }
        }
    }

    /** Izlemeyi sunucuya bildirir ve sunucunun dondurdugu izleyen listesini verir. */
    private suspend fun izlemeBildirIslemi(
        token: String, hesapId: String, ad: String, tur: String,
    ): List<Izleyen> = api.izlemeBildir(token, hesapId, ad, tur)

    /** Izlemenin bittigini sunucuya bildirir. */
    private suspend fun izlemeBittiIslemi(token: String) {
        // Any exception from this call reaches the caller, since nothing here catches it.
        api.izlemeBitti(token)
    }

    /** Sunucudan bir cihazı kaldırır. */
    suspend fun cihazKaldir(cihazId: Long) {
        val oturum = gerekliOturum()
        cagir { api.cihazKaldir(oturum.token, cihazId) }
    }

    /** Web'de giriş için bağlantı ister. */
    suspend fun webGirisBaglantisi(): String {
        val oturum = gerekliOturum()
        return cagir { api.webGirisBaglantisi(oturum.token) }
    }

    /** TV'nin açtığı eşleştirmeyi verilen kodla onaylar. */
    suspend fun tvOnayla(kod: String): String {
        val oturum = gerekliOturum()
        return cagir { api.eslestirmeOnayla(oturum.token, kod) }
    }

    /** Bir profil açıldığında sunucudaki verisini arka planda çeker. */
    fun profilAcildi(hesapId: String) {
        val token = _oturum.value?.token ?: return
        kapsam.launch {
            arkaPlanda("profil verisi alınamadı") {
                profilAcildiIslemi(token, hesapId)
            }
        }
    }

    /**
     * Sunucudaki senkron kayitlarini okur. Yerelde bekleyen degisikligi olan anahtarlar
     * gonderilir; digerlerinde sunucudaki surum yereldekinden yeniyse veri depoya uygulanir
     * ve defterdeki surum guncellenir.
     */
    private suspend fun profilAcildiIslemi(token: String, hesapId: String) {
        val sunucu = api.senkronOku(token, hesapId)
        for (anahtar in HesapDeposu.SENKRON_ANAHTARLARI) {
            val defterAnahtari = "$hesapId:$anahtar"
            val kayit = sunucu[anahtar]
            // Dirty keys push their local data instead of taking the server copy.
            if (defterAnahtari in defter.kirli) {
                // Yerelde bekleyen degisiklik sunucuya gonderilir.
                gonder(hesapId, anahtar)
            } else if (kayit != null) {
                val sunucuSurum = kayit.surum
                // A missing local version counts as 0, so any positive server version is applied.
                val yerelSurum = defter.surumler[defterAnahtari] ?: 0L
                if (sunucuSurum > yerelSurum) {
                    depo.senkronVerisiUygula(hesapId, anahtar, kayit.veri)
                    // Recording the version stops the same server data from being applied again.
                    defterGuncelle(defter.copy(surumler = defter.surumler + (defterAnahtari to kayit.surum)))
                }
            }
        }
    }

    /**
     * Yerel bir veri değiştiğinde çağrılır. Anahtar kirli işaretlenir ve gönderim kuyruğa alınır;
     * [hemen] ise beklemeden gönderilir.
     */
    fun degisti(hesapId: String, anahtar: String, hemen: Boolean = false) {
        // With no session nothing is marked dirty, so changes made while signed out are never
        // queued.
        if (_oturum.value == null) return
        kirliIsaretle(hesapId, anahtar)
        val anahtarAdi = "$hesapId:$anahtar"
        degisiklikler[anahtarAdi] = (degisiklikler[anahtarAdi] ?: 0L) + 1L
        // Beklemede bir gönderim varsa o son veriyi zaten gönderir; "hemen" istenirse yeniden kurulur.
        if (!hemen && gonderimler[anahtarAdi]?.isActive == true) return
        // With `hemen`, a waiting or running send is cancelled and a new one starts with no delay.
        gonderimler[anahtarAdi]?.cancel()
        gonderimler[anahtarAdi] = kapsam.launch {
            degistiYenidenDene(hemen, anahtar, anahtarAdi, hesapId)
        }
    }

    private suspend fun degistiYenidenDene(
        hemen: Boolean,
        anahtar: String,
        defterAnahtari: String,
        hesapId: String,
    ) {
        // `hemen` ise ilk gonderim beklemeden yapilir; gonderim sirasinda yeni bir
        // degisiklik geldiyse yeniden beklenip tekrar gonderilir.
        var bekleme = if (hemen) 0L else beklemeSuresi(anahtar)
        while (true) {
            delay(bekleme)
            val sayac = degisiklikler[defterAnahtari]
            arkaPlanda("$anahtar gönderilemedi") { gonder(hesapId, anahtar) }
            // Equal counters mean no new change arrived during the send. Otherwise, wait again and
            // resend.
            if (degisiklikler[defterAnahtari] == sayac) return
            bekleme = beklemeSuresi(anahtar)
        }
    }

    /** Defterde kirli işaretli anahtarları beklemeden gönderir. */
    fun bekleyenleriGonder(): List<Job> {
        return defter.kirli.map { anahtarAdi ->
            val hesapId = anahtarAdi.substringBeforeLast(':')
            val anahtar = anahtarAdi.substringAfterLast(':')
            degisti(hesapId, anahtar, hemen = true)
            // The jobs are returned so the caller can wait for them. A null entry is dropped here.
            gonderimler[anahtarAdi]
        }.filterNotNull()
    }

    /** Geçmiş için daha uzun beklenir. */
    private fun beklemeSuresi(anahtar: String) =
        if (anahtar == HesapDeposu.GECMIS) GECMIS_BEKLEMESI_MS else BEKLEME_MS

    /**
     * Oturumu kapatır. Sunucuda çıkış denenir; başarısız olursa yalnız günlüğe yazılır ve yerel
     * oturum yine de kapatılır.
     */
    suspend fun cikis() {
        val oturum = _oturum.value
        if (oturum != null) {
            try {
                api.cikis(oturum.token)
            } catch (e: Throwable) {
                Gunluk.uyar(ETIKET, "Sunucuda çıkış yapılamadı", e)
            }
        }
        // The local session is closed even when the sign-out request failed.
        yerelOturumuKapat()
    }

    /** Sunucuya sormadan yerel oturumu kapatır ve yerel verileri siler. */
    fun yerelOturumuKapat() {
        // Pending sends are cancelled first. Any send that still runs finds no session and
        // returns.
        gonderimler.values.forEach { it.cancel() }
        gonderimler.clear()
        degisiklikler.clear()
        _oturum.value = null
        dosyalar.sil(OTURUM_DOSYASI)
        defterGuncelle(SenkronDefteri())
        // All local profile data is deleted as well.
        depo.hepsiniSil()
    }

    // ---- Gönderim ---------------------------------------------------------

    private suspend fun verileriGonder(hesapId: String) {
        HesapDeposu.SENKRON_ANAHTARLARI.forEach { anahtar ->
            arkaPlanda("$anahtar gönderilemedi") { gonder(hesapId, anahtar) }
        }
    }

    /** Profil silinmiş olabilir; bekleyen gönderimin onu diriltmesi gerekmez. */
    private suspend fun gonder(hesapId: String, anahtar: String) {
        val oturum = _oturum.value ?: return
        // A send for a profile that is no longer in the local list only clears its dirty mark.
        if (hesapId != HesapDeposu.GENEL && depo.hesaplar.value.none { it.id == hesapId }) {
            return defterGuncelle(defter.copy(kirli = defter.kirli - "$hesapId:$anahtar"))
        }

        val anahtarAdi = "$hesapId:$anahtar"
        // İstek gidiyorken yeni bir değişiklik olmadıysa kirli işareti temizlenir.
        val gonderildigindeki = degisiklikler[anahtarAdi]

        val veri = depo.senkronVerisi(hesapId, anahtar)
        val yanit = api.senkronYaz(oturum.token, hesapId, anahtar, veri)

        // Sunucu birleştirilmiş veri döndürdüyse yerele uygulanır.
        yanit.birlesik?.let { depo.senkronVerisiUygula(hesapId, anahtar, it) }

        // The counter is compared with its value from before the request. Example: it was 3 when
        // the send began and a change during the request made it 4, so the key stays dirty and a
        // later send carries the newer data.
        val degismedi = degisiklikler[anahtarAdi] == gonderildigindeki
        defterGuncelle(
            defter.copy(
                surumler = defter.surumler + (anahtarAdi to yanit.surum),
                kirli = if (degismedi) defter.kirli - anahtarAdi else defter.kirli,
            ),
        )
    }

    private fun kirliIsaretle(hesapId: String, anahtar: String) {
        val anahtarAdi = "$hesapId:$anahtar"
        if (anahtarAdi !in defter.kirli) {
            defterGuncelle(defter.copy(kirli = defter.kirli + anahtarAdi))
        }
    }

    // ---- Yardımcılar ------------------------------------------------------

    private fun gerekliOturum(): Oturum = _oturum.value ?: throw OturumDustu()

    /**
     * Çağrıyı çalıştırır; **oturum düşerse** yerel oturumu kapatıp [oturumDustuBildir] çağırır
     * ve hatayı yeniden fırlatır.
     */
    private suspend fun <T> cagir(islem: suspend () -> T): T = try {
        islem()
    } catch (e: OturumDustu) {
        yerelOturumuKapat()
        oturumDustuBildir()
        throw e
    }

    /**
     * Arka plan senkronu için sarmalayıcı: bulut hataları yalnız günlüğe yazılır; oturum
     * düşerse yerel oturum kapatılıp [oturumDustuBildir] çağrılır.
     */
    private suspend fun arkaPlanda(neYapilamadi: String, islem: suspend () -> Unit) {
        try {
            islem()
        } catch (e: CancellationException) {
            // İptal hata sayılmaz; yeniden fırlatılır.
            throw e
        } catch (e: OturumDustu) {
            yerelOturumuKapat()
            oturumDustuBildir()
        } catch (e: BulutHatasi) {
            Gunluk.uyar(ETIKET, "Senkron: $neYapilamadi", e)
        }
    }

    /**
     * The defter is written to the file on every change, so dirty keys and versions survive a
     * restart.
     */
    private fun defterGuncelle(yeni: SenkronDefteri) {
        defter = yeni
        dosyalar.yaz(DEFTER_DOSYASI, json.encodeToString(yeni))
    }

    /**
     * An unreadable session file is logged and treated as signed out.
     */
    private fun okuOturum(): Oturum? =
        dosyalar.oku(OTURUM_DOSYASI)?.let {
            runCatching { json.decodeFromString<Oturum>(it) }
                .onFailure { hata -> Gunluk.uyar(ETIKET, "Oturum dosyası okunamadı", hata) }
                .getOrNull()
        }

    /**
     * An unreadable defter is replaced with an empty one, which clears all versions and dirty
     * marks.
     */
    private fun okuDefter(): SenkronDefteri =
        dosyalar.oku(DEFTER_DOSYASI)?.let { runCatching { json.decodeFromString<SenkronDefteri>(it) }.getOrNull() }
            ?: SenkronDefteri()

    private companion object {
        const val ETIKET = "Bulut"
        const val OTURUM_DOSYASI = "oturum.json"
        const val DEFTER_DOSYASI = "senkron.json"

        /** Gönderimden önce beklenen süre. */
        const val BEKLEME_MS = 2_000L

        /** Geçmiş anahtarı için gönderimden önce beklenen süre. */
        const val GECMIS_BEKLEMESI_MS = 15_000L
    }
}
