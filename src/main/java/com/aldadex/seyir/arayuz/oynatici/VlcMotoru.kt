package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.nativeCanvas
import com.aldadex.seyir.Gunluk
import com.aldadex.seyir.ag.GuvenliAg
import com.aldadex.seyir.dilAdiTurkce
import com.aldadex.seyir.veri.Parca
import com.aldadex.seyir.veri.ParcaAdi
import com.aldadex.seyir.veri.Parcalar
import com.aldadex.seyir.veri.SesCikisi
import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.Platform
import com.sun.jna.Pointer
import com.sun.jna.StringArray
import com.sun.jna.ptr.PointerByReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

private const val ETIKET = "VLC"

/**
 * Dil kodunu ve, boş değilse ve koddan farklıysa, üç harfli ISO karşılığını
 * virgülle ayrılmış olarak döndürür.
 */
private fun dilListesi(kod: String): String {
    // isO3Language throws when no three-letter code exists; the resulting null leaves only kod,
    // e.g. "tr" gives "tr,tur".
    val ucHarf = runCatching { Locale.forLanguageTag(kod).isO3Language }.getOrNull()
    return listOfNotNull(kod, ucHarf?.takeIf { it.isNotBlank() && it != kod }).joinToString(",")
}

/**
 * libVLC 3 üzerinde çalışan video motoru. Kareler vmem geri çağırmalarıyla RV32
 * (B,G,R,X) olarak gelir, Skia görüntüsüne çevrilir ve [kareSayaci] artar.
 * libVLC başlatılamazsa kurucu hata fırlatır.
 */
class VlcMotoru : VideoMotoru {
    private val vlc = LibVlc.yukle()
    private val ornek = baslatmaArgumanlari().let { vlc.libvlc_new(it.size, StringArray(it)) }
        ?: error("libvlc_new başarısız")
    private val oynatici = vlc.libvlc_media_player_new(ornek) ?: error("libvlc_media_player_new başarısız")

    private val _durum = MutableStateFlow(MotorDurumu())
    override val durum = _durum.asStateFlow()
    private val _parcalar = MutableStateFlow(Parcalar())
    override val parcalar = _parcalar.asStateFlow()

    /** Her yeni karede bir artar; çizim bunu okuyup yeniden çizilir. */
    val kareSayaci: MutableIntState = mutableIntStateOf(0)

    private var adresler: List<String> = emptyList()
    private var canli = false
    private var sesDili: String? = null
    private var altyaziDili: String? = null
    private var birakildi = false

    // libVLC calls back on its own threads and must not be called from an event callback, so work
    // that an event starts (next item, track list) runs here, under this object's lock.
    private val isci = Executors.newSingleThreadExecutor { Thread(it, "VLC").apply { isDaemon = true } }

    private val kareKilidi = Any()
    @Volatile private var bellek: Memory? = null
    private var bilgi: ImageInfo? = null
    private var baytlar = ByteArray(0)
    private var kare: Image? = null

    // The callback objects are fields, so they stay referenced for as long as libVLC holds them.
    private val formatCevabi = object : LibVlc.FormatCevabi {
        override fun invoke(veri: Pointer, renk: Pointer, genislik: Pointer, yukseklik: Pointer, adimlar: Pointer, satirlar: Pointer): Int {
            val g = genislik.getInt(0)
            val y = yukseklik.getInt(0)
            renk.write(0, "RV32".toByteArray(), 0, 4)
            adimlar.setInt(0, g * 4)
            satirlar.setInt(0, y)
            synchronized(kareKilidi) {
                baytlar = ByteArray(g * 4 * y)
                bilgi = ImageInfo(g, y, ColorType.BGRA_8888, ColorAlphaType.OPAQUE)
                bellek = Memory(g * 4L * y)
            }
            return 1
        }
    }

    private val kilitCevabi = object : LibVlc.KilitCevabi {
        override fun invoke(veri: Pointer?, duzlemler: Pointer): Pointer? {
            duzlemler.setPointer(0, bellek)
            return null
        }
    }

    private val gosterCevabi = object : LibVlc.GosterCevabi {
        override fun invoke(veri: Pointer?, resim: Pointer?) {
            synchronized(kareKilidi) {
                val b = bellek ?: return
                val i = bilgi ?: return
                b.read(0, baytlar, 0, baytlar.size)
                kare?.close()
                kare = Image.makeRaster(i, baytlar, i.width * 4)
            }
            kareSayaci.intValue++
        }
    }

    private val olayCevabi = object : LibVlc.OlayCevabi {
        override fun invoke(olay: Pointer, veri: Pointer?) {
            when (olay.getInt(0)) {
                LibVlc.OLAY_TAMPON -> {
                    val yuzde = olay.getFloat(LibVlc.OLAY_BIRLIGI)
                    _durum.update { it.copy(tamponda = yuzde < 100f) }
                }
                LibVlc.OLAY_OYNUYOR -> {
                    _durum.update { it.copy(oynuyor = true, tamponda = false, hata = null, hataKodu = null) }
                    parcalariTazele()
                }
                LibVlc.OLAY_DURAKLADI, LibVlc.OLAY_DURDU -> _durum.update { it.copy(oynuyor = false) }
                LibVlc.OLAY_BITTI -> {
                    // A live stream has no end of its own: its end means the connection dropped.
                    _durum.update { it.copy(oynuyor = false, hata = if (canli) OynatmaHatasi.BAGLANTI else null) }
                    val acilis = _durum.value.acilis
                    isci.execute { synchronized(this@VlcMotoru) { if (!birakildi && durum.value.acilis == acilis) sonrakine() } }
                }
                // libVLC 3 gives no reason for the failure (libvlc_errmsg is not bound), only the event.
                LibVlc.OLAY_HATA -> _durum.update {
                    it.copy(tamponda = false, oynuyor = false, hata = OynatmaHatasi.DIGER, hataKodu = "libvlc: EncounteredError")
                }
                else -> parcalariTazele()
            }
        }
    }

    init {
        vlc.libvlc_video_set_format_callbacks(oynatici, formatCevabi, null)
        vlc.libvlc_video_set_callbacks(oynatici, kilitCevabi, null, gosterCevabi, null)
        val yonetici = vlc.libvlc_media_player_event_manager(oynatici)
        listOf(
            LibVlc.OLAY_TAMPON, LibVlc.OLAY_OYNUYOR, LibVlc.OLAY_DURAKLADI, LibVlc.OLAY_DURDU, LibVlc.OLAY_BITTI,
            LibVlc.OLAY_HATA, LibVlc.OLAY_ES_EKLENDI, LibVlc.OLAY_ES_SILINDI, LibVlc.OLAY_ES_SECILDI,
        ).forEach { vlc.libvlc_event_attach(yonetici, it, olayCevabi, null) }
    }

    override val konumMs: Long get() = vlc.libvlc_media_player_get_time(oynatici).coerceAtLeast(0L)
    override val sureMs: Long get() = vlc.libvlc_media_player_get_length(oynatici).coerceAtLeast(0L)
    override val sonrakiVar: Boolean get() = durum.value.sira < adresler.lastIndex

    @Synchronized
    override fun siraAc(adresler: List<String>, baslangic: Int, konumMs: Long) {
        this.adresler = adresler
        canli = false
        ac(baslangic, konumMs)
    }

    @Synchronized
    override fun canliAc(adres: String) {
        adresler = listOf(adres)
        canli = true
        ac(0, 0L)
    }

    @Synchronized
    override fun oynat() {
        // An ended player does not start again by itself: the same item is opened from its beginning.
        if (vlc.libvlc_media_player_get_state(oynatici) == LibVlc.DURUM_BITTI) ac(durum.value.sira, 0L)
        else vlc.libvlc_media_player_play(oynatici)
    }

    @Synchronized
    override fun duraklat() = vlc.libvlc_media_player_set_pause(oynatici, 1)

    @Synchronized
    override fun sar(ms: Long) = vlc.libvlc_media_player_set_time(oynatici, ms)

    @Synchronized
    override fun sonrakine() {
        if (sonrakiVar) ac(durum.value.sira + 1, 0L)
    }

    /** Aynı öğeyi yeniden açar; film kaldığı yerden sürer. Ağ tamponu bir aşama büyür. */
    @Synchronized
    override fun yenile() {
        AgTamponu.takildi()
        ac(durum.value.sira, if (canli) 0L else konumMs)
    }

    @Synchronized
    override fun birak() {
        birakildi = true
        vlc.libvlc_media_player_stop(oynatici)
        vlc.libvlc_media_player_release(oynatici)
        vlc.libvlc_release(ornek)
        isci.shutdown()
        synchronized(kareKilidi) { kare?.close(); kare = null }
        AgTamponu.sifirla()
    }

    /**
     * The libVLC binding has no audio output, device or channel call, so the choice cannot be
     * applied here; the sound goes out as the system mixer lays it out.
     */
    override fun sesCikisiAyarla(tercih: SesCikisi) {}

    @Synchronized
    override fun sesParcasiSec(id: String) {
        vlc.libvlc_audio_set_track(oynatici, id.toInt())
    }

    @Synchronized
    override fun altyaziSec(id: String?) {
        vlc.libvlc_video_set_spu(oynatici, id?.toInt() ?: -1)
    }

    /** Bir sonraki açılıştan geçerlidir. */
    @Synchronized
    override fun dilTercihi(sesDili: String?, altyaziDili: String?) {
        this.sesDili = sesDili
        this.altyaziDili = altyaziDili
    }

    /** Son kareyle [ciz]'i çağırır; kare bu süre boyunca geçerli kalır. */
    fun kareyiCiz(ciz: (Image) -> Unit) {
        synchronized(kareKilidi) { kare?.let(ciz) }
    }

    /** Sıradaki [sira]. öğeyi [konumMs]'den açar; her açılış [MotorDurumu.acilis]'i artırır. */
    private fun ac(sira: Int, konumMs: Long) {
        // stop returns once the old input is gone, so no event of it arrives after the new session.
        vlc.libvlc_media_player_stop(oynatici)
        _durum.update { MotorDurumu(sira = sira, acilis = it.acilis + 1) }
        _parcalar.value = Parcalar()
        val medya = vlc.libvlc_media_new_location(ornek, adresler[sira]) ?: return
        listOfNotNull(
            ":network-caching=${AgTamponu.ms}",
            if (konumMs > 0L) ":start-time=${konumMs / 1000.0}" else null,
            GuvenliAg.kullaniciAracisi?.let { ":http-user-agent=$it" },
            sesDili?.let { ":audio-language=${dilListesi(it)}" },
            altyaziDili?.let { ":sub-language=${dilListesi(it)}" },
        ).forEach { vlc.libvlc_media_add_option(medya, it) }
        vlc.libvlc_media_player_set_media(oynatici, medya)
        vlc.libvlc_media_release(medya)
        vlc.libvlc_media_player_play(oynatici)
    }

    private fun parcalariTazele() = isci.execute {
        synchronized(this) { if (!birakildi) _parcalar.value = parcalariOku() }
    }

    private fun parcalariOku(): Parcalar {
        val medya = vlc.libvlc_media_player_get_media(oynatici) ?: return Parcalar()
        val dizi = PointerByReference()
        val adet = vlc.libvlc_media_tracks_get(medya, dizi)
        val hamlar = (0 until adet).map { i ->
            val p = dizi.value.getPointer(i.toLong() * Native.POINTER_SIZE)
            val tur = p.getInt(LibVlc.PARCA_TUR)
            tur to HamParca(
                p.getInt(LibVlc.PARCA_ID),
                p.getPointer(LibVlc.PARCA_DIL)?.getString(0, "UTF-8"),
                p.getPointer(LibVlc.PARCA_ACIKLAMA)?.getString(0, "UTF-8"),
                if (tur == LibVlc.PARCA_SES) p.getPointer(LibVlc.PARCA_BIRLIK)?.getInt(0) ?: 0 else 0,
            )
        }
        if (adet > 0) vlc.libvlc_media_tracks_release(dizi.value, adet)
        vlc.libvlc_media_release(medya)
        return Parcalar(
            ses = parcaListesi(hamlar, LibVlc.PARCA_SES, vlc.libvlc_audio_get_track(oynatici), "Ses"),
            altyazi = parcaListesi(hamlar, LibVlc.PARCA_ALTYAZI, vlc.libvlc_video_get_spu(oynatici), "Altyazı"),
        )
    }

    private fun parcaListesi(hamlar: List<Pair<Int, HamParca>>, tur: Int, secili: Int, yedekAd: String): List<Parca> {
        val secilen = hamlar.filter { it.first == tur }.map { it.second }
        val adlar = ParcaAdi.ayir(
            secilen.mapIndexed { sira, h ->
                ParcaAdi.olustur(h.dil, h.aciklama, h.kanal, sira, { dilAdiTurkce(it) ?: it }, yedekAd)
            },
        )
        return secilen.mapIndexed { i, h -> Parca(h.id.toString(), adlar[i], ParcaAdi.dilKodu(h.dil), h.id == secili) }
    }
}

/**
 * libVLC başlatma argümanları. Ses sunucusu (PulseAudio) yoksa ses boş çıkışa gider.
 */
private fun baslatmaArgumanlari(): Array<String> {
    val pulse = System.getenv("PULSE_SERVER") != null ||
        File(System.getenv("XDG_RUNTIME_DIR") ?: "/nonexistent", "pulse/native").exists()
    return listOfNotNull("--no-video-title-show", if (Platform.isLinux() && !pulse) "--aout=dummy" else null)
        .toTypedArray()
}

/**
 * Bileşim boyunca yaşayan bir video motoru oluşturur; bileşimden çıkınca
 * motor bırakılır.
 */
@Composable
fun rememberVideoMotoru(): VideoMotoru {
    val motor: VideoMotoru = remember {
        // VLC başlatılamazsa uyarı günlüğe yazılır ve motorsuz yedeğe düşülür.
        runCatching<VideoMotoru> { VlcMotoru() }
            .onFailure { Gunluk.uyar(ETIKET, "VLC başlatılamadı", it) }
            .getOrElse { MotorsuzMotor() }
    }
    // Keyed on the remembered engine, so birak runs once, when the composable leaves composition.
    DisposableEffect(motor) {
        onDispose { motor.birak() }
    }
    return motor
}

/**
 * Motorun son karesini tuvale sığdırarak (oran koruyarak, ortalanmış) çizer.
 * Motor bir [VlcMotoru] değilse hiçbir şey çizilmez.
 */
@Composable
fun VideoYuzeyi(motor: VideoMotoru, modifier: Modifier) {
    val vlc = motor as? VlcMotoru
    Canvas(modifier = modifier) {
        if (vlc == null) return@Canvas
        // Yeni kareyle yeniden çizimi tetikle (okuma çizim kapsamında, böylece
        // sayaç değişince Canvas yeniden çizilir).
        vlc.kareSayaci.intValue
        vlc.kareyiCiz { kare: Image ->
            val olcek = minOf(size.width / kare.width, size.height / kare.height)
            val hedef = Size(kare.width * olcek, kare.height * olcek)
            val sol = Offset((size.width - hedef.width) / 2, (size.height - hedef.height) / 2)
            // The source is the whole frame; only the destination is scaled and centred.
            val rect = Rect.makeWH(kare.width.toFloat(), kare.height.toFloat())
            drawContext.canvas.nativeCanvas.drawImageRect(
                kare,
                rect,
                Rect.makeXYWH(sol.x, sol.y, hedef.width, hedef.height),
                SamplingMode.LINEAR,
                null,
                true,
            )
        }
    }
}

/** Ses çıkışının kanal sayısı burada bildirilmez; her zaman `null`. */
@Composable
fun rememberSesCikisKanalSayisi(): Int? = null
