package com.aldadex.seyir

/**
 * Windows'ta MSI güncellemesini kuran PowerShell betikleri. [baslatici] gizli pencerede çalışır,
 * Windows'tan yönetici izni isteyip [yonetici] betiğini çalıştırır ve Loca'yı yeniden açar.
 */
internal object KurulumBetigi {

    /**
     * Yönetici olarak çalışan betik: MSI'yı sessiz kurar, msiexec'in çıkış koduyla biter (0 ya da
     * yeniden başlatma isteyen 3010 başarıdır). [yukseltmeKimligi] (MSI UpgradeCode) biliniyorsa
     * aynı kimlikle kurulu eski sürümler önce kaldırılır.
     */
    fun yonetici(msiYolu: String, yukseltmeKimligi: String?): String = buildString {
        appendLine("\$ErrorActionPreference = 'Stop'")
        if (yukseltmeKimligi != null) {
            appendLine("\$kurucu = New-Object -ComObject WindowsInstaller.Installer")
            appendLine("foreach (\$urun in \$kurucu.RelatedProducts(${tirnak(yukseltmeKimligi)})) {")
            appendLine("    Start-Process msiexec.exe -ArgumentList \"/x \$urun /qn /norestart\" -Wait")
            appendLine("}")
        }
        appendLine("\$msi = ${tirnak(msiYolu)}")
        appendLine("\$p = Start-Process msiexec.exe -ArgumentList \"/i `\"\$msi`\" /qn /norestart\" -Wait -PassThru")
        appendLine("exit \$p.ExitCode")
    }

    /**
     * Gizli başlatıcı: Loca'nın kapanmasını bekler, [betikYolu]'nu yönetici izniyle (UAC) çalıştırır.
     * İzin verilmez ya da kurulum başarısız olursa en çok [deneme] kez yeniden sorar. Başarıda Loca
     * [exe]'den (biliniyorsa) yeniden açılır; hepsi başarısızsa [indirSayfasi] tarayıcıda açılır.
     */
    fun baslatici(betikYolu: String, exe: String?, indirSayfasi: String, deneme: Int): String = buildString {
        // Loca exits two seconds after starting this script; the wait lets it release its files.
        appendLine("Start-Sleep -Seconds 3")
        appendLine("\$betik = ${tirnak(betikYolu)}")
        appendLine("\$tamam = \$false")
        appendLine("for (\$i = 0; \$i -lt $deneme -and -not \$tamam; \$i++) {")
        appendLine("    try {")
        appendLine("        \$p = Start-Process powershell.exe -Verb RunAs -WindowStyle Hidden -Wait -PassThru -ErrorAction Stop " +
            "-ArgumentList \"-NoProfile -ExecutionPolicy Bypass -File `\"\$betik`\"\"")
        appendLine("        \$tamam = \$p.ExitCode -eq 0 -or \$p.ExitCode -eq 3010")
        // A declined UAC prompt throws; the loop then asks again.
        appendLine("    } catch { }")
        appendLine("}")
        appendLine("if (\$tamam) {")
        if (exe != null) appendLine("    Start-Process -FilePath ${tirnak(exe)}")
        appendLine("} else {")
        appendLine("    Start-Process ${tirnak(indirSayfasi)}")
        appendLine("}")
    }

    /** PowerShell tek tırnaklı metni; içindeki tırnak ikilenir, başka hiçbir karakter yorumlanmaz. */
    private fun tirnak(metin: String): String = "'" + metin.replace("'", "''") + "'"
}
