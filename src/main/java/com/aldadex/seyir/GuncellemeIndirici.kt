package com.aldadex.seyir

import com.aldadex.seyir.veri.YeniSurum
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

private const val TAMPON = 64 * 1024

/**
 * Güncelleme APK'sını [hedef] dosyasına indirir ve SHA-256 özetini
 * [YeniSurum.sha256] ile karşılaştırır. Özet tutmazsa dosya silinir.
 *
 * @param ilerleme 0f..1f arasında değer verir. Toplam bilinmiyorsa (içerik
 * uzunluğu başlığı gelmezse) çağrılmaz.
 * @return kullanıcıya gösterilecek Türkçe hata mesajı, hata yoksa null.
 */
suspend fun guncellemeyiIndir(
  surum: YeniSurum,
  hedef: File,
  ilerleme: (Float) -> Unit,
): String? = withContext(Dispatchers.IO) {
  // Throws IllegalArgumentException when hedef has no parent directory, and the IOException
  // handler below does not catch it.
  val klasor = requireNotNull(hedef.parentFile)

  // Hedef dosya zaten varsa ve özeti tutuyorsa yeniden indirilmez.
  if (hedef.isFile && dosyaOzeti(hedef) == surum.sha256) {
    return@withContext null
  }

  klasor.mkdirs()
  // Everything in the folder is deleted, including a leftover .inen file and a hedef whose hash did
  // not match (renameTo cannot replace it on Windows), so the folder must hold nothing else.
  klasor.listFiles()?.forEach { it.delete() } // eski sürümler/yarım dosyalar

  // İndirme önce bir "inen" dosyasına yazılır, doğrulanınca hedef dosya ismine taşınır.
  val gecici = File(klasor, "${hedef.name}.inen")
  val baglanti = (URI(surum.apk).toURL().openConnection() as HttpURLConnection)
  try {
    // These must be set before responseCode opens the connection.
    baglanti.connectTimeout = ZAMAN_ASIMI_MS
    baglanti.readTimeout = ZAMAN_ASIMI_MS

    val kod = baglanti.responseCode
    if (kod !in 200..299) {
      Gunluk.uyar(ETIKET, "Guncelleme indirilemedi: HTTP ${baglanti.responseCode}")
      return@withContext "Güncelleme indirilemedi (HTTP ${baglanti.responseCode}). Biraz sonra tekrar dene."
    }
    val toplam = baglanti.contentLengthLong // -1 olabilir

    val sha = MessageDigest.getInstance("SHA-256")
    var inen = 0L
    baglanti.inputStream.use { giris ->
      gecici.outputStream().use { cikis ->
        val tampon = ByteArray(TAMPON)
        while (true) {
          // Okuma bloklayıcı; her parçada iptal edilip edilmediğine bak.
          ensureActive()
          // Cancellation throws past the IOException handler, so a partial .inen file stays until
          // the next call clears the folder.
          val n = giris.read(tampon)
          if (n < 0) break
          cikis.write(tampon, 0, n)
          sha.update(tampon, 0, n)
          inen += n
          // This is skipped when the length is -1 or 0. For example, 32768 of 65536 bytes gives
          // 0.5.
          if (toplam > 0) ilerleme(inen.toFloat() / toplam)
        }
      }
    }

    // Özeti doğrulamak, hedef dosya ismine taşımadan önce yapılır.
    if (onaltilik(sha.digest()) != surum.sha256) {
      gecici.delete()
      Gunluk.uyar(ETIKET, "Guncelleme ozeti tutmadi, dosya silindi")
      return@withContext "İnen dosya bozuk ya da eksik. Tekrar dene."
    }
    if (!gecici.renameTo(hedef)) {
      return@withContext "Dosya kaydedilemedi. Cihazda yer açıp tekrar dene."
    }
    null
  } catch (e: IOException) {
    gecici.delete()
    Gunluk.uyar(ETIKET, "Guncelleme indirme hatasi", e)
    "İndirme yarıda kaldı. İnternet bağlantını kontrol edip tekrar dene."
  } finally {
    baglanti.disconnect()
  }
}

/** Zaten inmiş bir dosyanın kendi SHA-256 özeti. */
private fun dosyaOzeti(dosya: File): String {
  val sha = MessageDigest.getInstance("SHA-256")
  dosya.inputStream().use { giris ->
    val tampon = ByteArray(TAMPON)
    while (true) {
      val n = giris.read(tampon)
      if (n < 0) break
      sha.update(tampon, 0, n)
    }
  }
  return onaltilik(sha.digest())
}

/**
 * Each byte becomes two lowercase hex digits, with negative bytes shown unsigned (-1 gives "ff").
 * So surum.sha256 must be lowercase to match.
 */
private fun onaltilik(bs: ByteArray): String = bs.joinToString("") { "%02x".format(it) }

private const val ETIKET = "Guncelleme"
private const val ZAMAN_ASIMI_MS = 30_000
