/*
 * Downloads and launches a Windows update for the running app. indirVeKur picks one of two paths.
 * If the release has both an MSI and its SHA-256, sessizKur installs it silently through
 * PowerShell. Otherwise it downloads a setup exe and opens it with the desktop handler. Both paths
 * report progress through the caller's callback, set it to 1f after the download, then start a
 * daemon thread that exits the process two seconds later and return EkranAcildi.
 * masaustuGuncelleyici builds the updater only on Windows, and only when SurumKodu.hesapla returns
 * a code for the jpackage.app-version property.
 */
package com.aldadex.seyir

import com.aldadex.seyir.arayuz.Guncelleyici
import com.aldadex.seyir.arayuz.KurulumSonucu
import com.aldadex.seyir.veri.SurumKodu
import com.aldadex.seyir.veri.YeniSurum
import com.sun.jna.Platform
import java.awt.Desktop
import java.io.File
import java.io.IOException
import java.util.Base64
import kotlin.system.exitProcess

/**
 * Güncelleyici arayüzünün Windows uygulaması: sürümde MSI ve özeti
 * varsa MSI'yı indirip PowerShell betiğiyle sessiz kurar; yoksa
 * kurulum exe'sini indirip açar. Her iki yolda da Loca kısa süre
 * sonra kapanır.
 */
internal class WindowsGuncelleyici(override val mevcutKod: Int) : Guncelleyici {
    override val surumDosyasi = "surum-windows.json"
    override var kurulumMesaji = "Kurulum başladı; Loca kapanıyor. " +
        "Windows izin sorarsa \"Evet\" de. Kurulum bitince Loca'yı " +
        "yeniden aç."
        /**
         * Only sessizKur replaces this message, so callers should read it after indirVeKur
         * returns.
         */
        private set

    override suspend fun indirVeKur(
        surum: YeniSurum,
        ilerleme: (Float) -> Unit,
    ): KurulumSonucu {
        val msi = surum.msi
        val msiOzeti = surum.msiSha256
        if (msi != null && msiOzeti != null) {
            // The copy puts the MSI values into the apk and sha256 fields, so the same
            // guncellemeyiIndir call used for the exe also serves the MSI path.
            return sessizKur(
                surum.copy(
                    apk = msi,
                    sha256 = msiOzeti,
                ),
                ilerleme,
            )
        }
        // MSI yoksa kurulum exe'si indirilip açılır
        val klasor = File(System.getProperty("java.io.tmpdir"), "Loca-guncelleme")
        val dosya = File(klasor, "Loca-Kurulum-${surum.ad}.exe")
        // A non-null return is an error message; it ends the update before anything is opened.
        guncellemeyiIndir(surum, dosya, ilerleme)?.let { hata ->
            return KurulumSonucu.Hata(hata)
        }
        ilerleme(1f)
        return try {
            Desktop.getDesktop().open(dosya)
            // The exit waits two seconds so the installer can start and the UI can show the
            // result. As a daemon thread, it does not on its own keep the JVM alive.
            Thread {
                Thread.sleep(2000)
                exitProcess(0)
            }.apply { isDaemon = true }.start()
            KurulumSonucu.EkranAcildi
        } catch (e: IOException) {
            Gunluk.uyar("Guncelleme", "Kurulum baslatilamadi", e)
            KurulumSonucu.Hata(
                "Kurulum başlatılamadı. Yeni sürümü siteden (İndir " +
                    "sayfası) kurabilirsin."
            )
        } catch (e: UnsupportedOperationException) {
            // Desktop.open throws this where the open action is unsupported; it is handled like an
            // I/O failure.
            Gunluk.uyar("Guncelleme", "Kurulum baslatilamadi", e)
            KurulumSonucu.Hata(
                "Kurulum başlatılamadı. Yeni sürümü siteden (İndir " +
                    "sayfası) kurabilirsin."
            )
        }
    }

    /** MSI'yı indirir, yönetici betiğini yazar ve gizli bir PowerShell
     *  başlatıcısıyla sessiz kurulumu başlatır; ardından Loca kapanır. */
    private suspend fun sessizKur(
        surum: YeniSurum,
        ilerleme: (Float) -> Unit,
    ): KurulumSonucu {
        val klasor = File(System.getProperty("java.io.tmpdir"), "Loca-guncelleme")
        val dosya = File(klasor, "Loca-${surum.ad}.msi")
        guncellemeyiIndir(surum, dosya, ilerleme)?.let { hata ->
            return KurulumSonucu.Hata(hata)
        }
        ilerleme(1f)
        // Path of the running executable, or null if the OS does not report it; it is passed to
        // the launcher script.
        val exe = ProcessHandle.current()
            .info().command().orElse(null)
        return try {
            // The leading BOM lets Windows PowerShell read the script as UTF-8 rather than the
            // ANSI code page.
            val betik = File(klasor, "kur.ps1")
            // Betik UTF-8 BOM ile yazılır
            betik.writeText(
                "\uFEFF" + KurulumBetigi.yonetici(
                    dosya.absolutePath,
                    System.getProperty("loca.yukseltmeKimligi"),
                ),
                Charsets.UTF_8,
            )
            ProcessBuilder(
                "powershell.exe", "-NoProfile", "-NonInteractive",
                "-WindowStyle", "Hidden", "-EncodedCommand",
                KurulumBetigi.baslatici(
                    betik.absolutePath, exe,
                    "https://guncelleme.example/indir",
                    3,
                ).let {
                    // -EncodedCommand expects Base64 of UTF-16LE text, so the launcher is encoded
                    // that way instead of being quoted on the command line.
                    Base64.getEncoder().encodeToString(
                        it.toByteArray(Charsets.UTF_16LE)
                    )
                },
            ).start()
            // This is set only after start() succeeds, so the failure path keeps the default
            // message.
            kurulumMesaji = "Güncelleme kuruluyor; Loca kapanıp kendiliğinden " +
                "yeniden açılacak. Windows izin sorarsa \"Evet\" de."
            Thread {
                Thread.sleep(2000)
                exitProcess(0)
            }.apply { isDaemon = true }.start()
            KurulumSonucu.EkranAcildi
        } catch (e: IOException) {
            // Both writeText and start() signal failure with IOException; nothing else is caught
            // here.
            Gunluk.uyar("Guncelleme", "Sessiz kurulum baslatilamadi", e)
            KurulumSonucu.Hata(
                "Kurulum başlatılamadı. Yeni sürümü siteden (İndir " +
                    "sayfası) kurabilirsin."
            )
        }
    }

}

/**
 * Masaüstü güncelleyicisi: yalnız Windows'ta ve çalışan sürüm biliniyorsa. Sürümü jpackage
 * başlatıcısı `jpackage.app-version` özelliğiyle verir; Maven'dan ya da başka sistemde
 * çalışırken null döner ve güncelleme yöneticisi kurulmaz.
 */
internal fun masaustuGuncelleyici(): Guncelleyici? =
    if (!Platform.isWindows()) null
    else SurumKodu.hesapla(System.getProperty("jpackage.app-version"))?.let { WindowsGuncelleyici(it) }
