/*
 * Binds the native libVLC calls the player uses through JNA, along with the callback shapes libVLC
 * calls back into and the byte offsets for reading event and track structs from raw pointers. The
 * companion's yukle looks for a VLC install in a few candidate directories and registers it as a
 * JNA search path. It then loads the core library first, binds this interface and caches it for
 * later calls.
 */
package com.aldadex.seyir.arayuz.oynatici

import com.sun.jna.Callback
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.Platform
import com.sun.jna.Pointer
import com.sun.jna.StringArray
import com.sun.jna.ptr.PointerByReference
import java.io.File

/**
 * libVLC'nin JNA arayüzü (`libvlc_*` çağrıları).
 */
interface LibVlc : Library {
    fun libvlc_new(argc: Int, argv: StringArray): Pointer?
    fun libvlc_release(ornek: Pointer)

    // Medya
    fun libvlc_media_new_location(ornek: Pointer, mrl: String): Pointer?
    fun libvlc_media_add_option(medya: Pointer, secenek: String)
    fun libvlc_media_release(medya: Pointer)
    /**
     * Fills parcalar with an array of track pointers and returns how many there are; pass that
     * same pointer and count to libvlc_media_tracks_release.
     */
    fun libvlc_media_tracks_get(medya: Pointer, parcalar: PointerByReference): Int
    fun libvlc_media_tracks_release(parcalar: Pointer, adet: Int)

    // Oynatıcı
    fun libvlc_media_player_new(ornek: Pointer): Pointer?
    fun libvlc_media_player_release(oynatici: Pointer)
    fun libvlc_media_player_set_media(oynatici: Pointer, medya: Pointer)
    fun libvlc_media_player_get_media(oynatici: Pointer): Pointer?
    fun libvlc_media_player_play(oynatici: Pointer): Int
    fun libvlc_media_player_stop(oynatici: Pointer)
    fun libvlc_media_player_set_pause(oynatici: Pointer, duraklat: Int)
    fun libvlc_media_player_get_time(oynatici: Pointer): Long
    fun libvlc_media_player_set_time(oynatici: Pointer, ms: Long)
    fun libvlc_media_player_get_length(oynatici: Pointer): Long
    fun libvlc_media_player_get_state(oynatici: Pointer): Int
    fun libvlc_media_player_event_manager(oynatici: Pointer): Pointer

    // Parça seçimi
    fun libvlc_audio_get_track(oynatici: Pointer): Int
    fun libvlc_audio_set_track(oynatici: Pointer, id: Int): Int
    fun libvlc_video_get_spu(oynatici: Pointer): Int
    fun libvlc_video_set_spu(oynatici: Pointer, id: Int): Int

    // Olaylar
    fun libvlc_event_attach(
        yonetici: Pointer,
        tur: Int,
        geri: OlayCevabi,
        veri: Pointer?,
    ): Int
    /**
     * Detaching needs the same callback instance used in attach, and JNA callback objects must
     * stay strongly referenced while attached.
     */
    fun libvlc_event_detach(yonetici: Pointer, tur: Int, geri: OlayCevabi, veri: Pointer?)

    // Video kareleri (VMEM) için geri çağırmalar
    fun libvlc_video_set_callbacks(
        oynatici: Pointer,
        kilit: KilitCevabi,
        kilitAc: KilitAcCevabi?,
        goster: GosterCevabi?,
        veri: Pointer?,
    )
    fun libvlc_video_set_format_callbacks(
        oynatici: Pointer,
        kur: FormatCevabi,
        temizle: TemizleCevabi?,
    )

    interface OlayCevabi : Callback {
        fun invoke(olay: Pointer, veri: Pointer?)
    }

    interface KilitCevabi : Callback {
        fun invoke(veri: Pointer?, duzlemler: Pointer): Pointer?
    }

    interface KilitAcCevabi : Callback {
        fun invoke(veri: Pointer?, resim: Pointer?, duzlemler: Pointer?)
    }

    interface GosterCevabi : Callback {
        fun invoke(veri: Pointer?, resim: Pointer?)
    }

    /**
     * Video biçimi geri çağırması.
     */
    interface FormatCevabi : Callback {
        /**
         * Receives pointers to chroma, width, height, pitches and lines that the callee may read
         * and overwrite; the returned int is the picture buffer count, and 0 means failure.
         */
        fun invoke(
            veri: Pointer,
            renk: Pointer,
            genislik: Pointer,
            yukseklik: Pointer,
            adimlar: Pointer,
            satirlar: Pointer,
        ): Int
    }

    interface TemizleCevabi : Callback {
        fun invoke(veri: Pointer?)
    }

    companion object {
        /**
         * The union in libvlc_event_t follows an int type and an object pointer, so with 8-byte
         * pointers the int is padded to 8 and the union starts at 16, and with 4-byte pointers it
         * starts at 8.
         */
        val OLAY_BIRLIGI = 2L * Native.POINTER_SIZE
        val PARCA_ID = 8L      // parça kimliği → int
        val PARCA_TUR = 12L      // parça türü → int
        val PARCA_BIRLIK = 24L      // birlik (union) alanı → işaretçi
        /**
         * With 8-byte pointers this gives 24 + 16 = 40 and PARCA_ACIKLAMA gives 48; with 4-byte
         * pointers they are 32 and 36.
         */
        val PARCA_DIL: Long = PARCA_BIRLIK + Native.POINTER_SIZE * 2 // dil dizgesi → işaretçi
        val PARCA_ACIKLAMA: Long = PARCA_DIL + Native.POINTER_SIZE // açıklama dizgesi → işaretçi

        const val PARCA_SES = 0
        const val PARCA_ALTYAZI = 2

        // libvlc_event_e
        const val OLAY_TAMPON = 0x103
        const val OLAY_OYNUYOR = 0x104
        const val OLAY_DURAKLADI = 0x105
        const val OLAY_DURDU = 0x106
        const val OLAY_BITTI = 0x109
        const val OLAY_HATA = 0x10a
        const val OLAY_ES_EKLENDI = 0x114
        const val OLAY_ES_SILINDI = 0x115
        const val OLAY_ES_SECILDI = 0x116

        // libvlc_state_t
        const val DURUM_BITTI = 6

        @Volatile
        private var yuklu: LibVlc? = null

        @Synchronized
        fun yukle(): LibVlc {
            yuklu?.let { return it }
            // Picks the first candidate that holds the platform's libvlc file, for example
            // libvlc.dll on Windows; if none matches, loading relies on JNA's default search.
            val dizin = adayDizinler().firstOrNull { File(it, kutuphaneDosyasi("libvlc")).isFile }
            if (dizin != null) {
                // Kütüphaneler bulunan dizinde de aransın.
                NativeLibrary.addSearchPath("libvlccore", dizin.absolutePath)
                NativeLibrary.addSearchPath("libvlc", dizin.absolutePath)
                NativeLibrary.addSearchPath("vlccore", dizin.absolutePath)
                NativeLibrary.addSearchPath("vlc", dizin.absolutePath)
            }
            // libvlc, libvlccore'a bağlıdır; önce o yüklenir.
            val ad = if (Platform.isWindows()) "libvlc" else "vlc"
            // Loads the core library into the process before libvlc so that libvlc's dependency
            // resolves; if the core library is not found this throws and yuklu stays null.
            NativeLibrary.getInstance(if (Platform.isWindows()) "libvlccore" else "vlccore")
            return Native.load(ad, LibVlc::class.java).also { yuklu = it }
        }

        private fun kutuphaneDosyasi(ad: String) =
            when {
                Platform.isWindows() -> "$ad.dll"
                Platform.isMac() -> "$ad.dylib"
                else -> "$ad.so"
            }

        /**
         * List order is search priority, starting with the app's resources directory; on Linux
         * only that property can contribute, so the list may be empty.
         */
        private fun adayDizinler(): List<File> = listOfNotNull(
            // Uygulamanın kaynak dizini
            System.getProperty("compose.application.resources.dir")?.let { File(it) },
            // VLC'nin olağan kurulum konumları
            if (Platform.isWindows()) File("C:/Program Files/VideoLAN/VLC") else null,
            if (Platform.isWindows()) File("C:/Program Files (x86)/VideoLAN/VLC") else null,
            if (Platform.isMac()) File("/Applications/VLC.app/Contents/MacOS/lib") else null,
        )
    }
}
