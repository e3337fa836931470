/*
 * Switches a Compose desktop window into and out of full screen, with state exposed through
 * denetim. On other systems it swaps the WindowState placement and remembers the previous
 * placement. On Windows it calls user32 through JNA: it saves the style and rectangle, strips the
 * frame bits, and stretches the window over its monitor's rectangle. Leaving full screen restores
 * the saved style and rectangle. The native handle comes from setPencere, so until that has run
 * the Windows path returns without changing anything.
 */
package com.aldadex.seyir

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowState
import com.aldadex.seyir.arayuz.oynatici.TamEkranDenetimi
import com.sun.jna.Library
import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.Platform
import com.sun.jna.Pointer

/**
 * Pencerenin tam ekranı. Windows'ta çerçeve kaldırılır ve pencere monitörü kaplar; diğer
 * sistemlerde Compose'un tam ekran yerleşimi kullanılır.
 */
class PencereTamEkrani(private val pencere: WindowState) {
    private var awt: ComposeWindow? = null
    // What leaving full screen restores: the placement elsewhere, the style and rectangle on Windows.
    private var oncekiYer = WindowPlacement.Floating
    /**
     * Windows full-screen flag, kept separately because the Windows path never touches
     * pencere.placement.
     */
    private var win32Acik = false
    private var oncekiStil = 0L
    /**
     * Four 4-byte ints (left, top, right, bottom), filled by GetWindowRect and read back by
     * yerlestir.
     */
    private val oncekiDikdortgen = Memory(16)

    /**
     * The lambda reports the current state per platform; ayarla applies a requested state.
     */
    val denetim = TamEkranDenetimi(
        true,
        { if (Platform.isWindows()) win32Acik else pencere.placement == WindowPlacement.Fullscreen },
        ::ayarla,
    )

    /** Called on every composition of the window content. */
    fun setPencere(w: ComposeWindow) {
        awt = w
    }

    private fun ayarla(ac: Boolean) {
        if (!Platform.isWindows()) {
            // Saving only when not already full screen stops a repeated enter from overwriting,
            // say, Maximized with Fullscreen.
            if (ac && pencere.placement != WindowPlacement.Fullscreen) oncekiYer = pencere.placement
            pencere.placement = if (ac) WindowPlacement.Fullscreen else oncekiYer
            return
        }
        val hwnd = Pointer(awt?.windowHandle ?: return)
        // Repeated requests in the same direction are ignored, so the saved style and rectangle
        // are never replaced by the frameless ones.
        if (ac == win32Acik) return
        val u = User32.yukle
        if (ac) {
            oncekiStil = u.GetWindowLongPtrW(hwnd, User32.GWL_STYLE)
            u.GetWindowRect(hwnd, oncekiDikdortgen)
            // MONITORINFO: cbSize, then rcMonitor from byte 4.
            val bilgi = Memory(40).apply { setInt(0, 40) }
            // With no monitor this returns before the style changes, so win32Acik stays false.
            u.GetMonitorInfoW(u.MonitorFromWindow(hwnd, User32.MONITOR_DEFAULTTONEAREST) ?: return, bilgi)
            val cerceve = User32.WS_CAPTION or User32.WS_THICKFRAME or User32.WS_SYSMENU or
                User32.WS_MINIMIZEBOX or User32.WS_MAXIMIZEBOX
            // The frame mask is 0x00CF0000, so only those bits are cleared and the rest of the
            // style is kept.
            u.SetWindowLongPtrW(hwnd, User32.GWL_STYLE, oncekiStil and cerceve.inv())
            // share(4) points at rcMonitor, so yerlestir reads the monitor's four edges.
            yerlestir(hwnd, bilgi.share(4))
        } else {
            u.SetWindowLongPtrW(hwnd, User32.GWL_STYLE, oncekiStil)
            yerlestir(hwnd, oncekiDikdortgen)
        }
        win32Acik = ac
    }

    /** Pencereyi bir RECT'in (sol, üst, sağ, alt) kapladığı yere taşır. */
    private fun yerlestir(hwnd: Pointer, rect: Pointer) {
        val (sol, ust, sag, alt) = rect.getIntArray(0, 4)
        // Width and height come from the edges, so (0, 0, 1920, 1080) gives a 1920x1080 window at
        // 0,0. SWP_FRAMECHANGED makes the changed style take effect.
        User32.yukle.SetWindowPos(
            hwnd, null, sol, ust, sag - sol, alt - ust,
            User32.SWP_NOZORDER or User32.SWP_NOOWNERZORDER or User32.SWP_FRAMECHANGED or User32.SWP_SHOWWINDOW,
        )
    }
}

/**
 * Minimal Win32 (user32) JNA eşlemesi.
 */
private interface User32 : Library {
    fun GetWindowLongPtrW(pencere: Pointer, indeks: Int): Long
    fun SetWindowLongPtrW(pencere: Pointer, indeks: Int, deger: Long): Long
    fun GetWindowRect(pencere: Pointer, dikdortgen: Pointer): Boolean
    fun MonitorFromWindow(pencere: Pointer, bayrak: Int): Pointer?
    fun GetMonitorInfoW(monitor: Pointer, bilgi: Pointer): Boolean

    fun SetWindowPos(
        pencere: Pointer,
        sonra: Pointer?,
        x: Int,
        y: Int,
        genislik: Int,
        yukseklik: Int,
        bayrak: Int,
    ): Boolean

    companion object {
        /**
         * Loaded on first use, which only the Windows path reaches.
         */
        val yukle: User32 by lazy { Native.load("user32", User32::class.java) }

        const val GWL_STYLE = -16

        const val WS_CAPTION: Long = 0x00C00000
        const val WS_THICKFRAME: Long = 0x00040000
        const val WS_SYSMENU: Long = 0x00080000
        const val WS_MINIMIZEBOX: Long = 0x00020000
        const val WS_MAXIMIZEBOX: Long = 0x00010000

        const val MONITOR_DEFAULTTONEAREST = 2

        const val SWP_NOZORDER = 0x0004
        const val SWP_NOOWNERZORDER = 0x0200
        const val SWP_FRAMECHANGED = 0x0020
        const val SWP_SHOWWINDOW = 0x0040
    }
}
