package com.aldadex.seyir

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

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
        g: Int,
        y2: Int,
        bayrak: Int,
    ): Boolean

    companion object {
        /**
         * Loaded on first access, so user32 is only needed once a member is actually used.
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
        /**
         * Style changes made through SetWindowLongPtrW are not applied to the frame until
         * SWP_FRAMECHANGED forces a recalculation.
         */
        const val SWP_FRAMECHANGED = 0x0020
        const val SWP_SHOWWINDOW = 0x0040
    }
}
