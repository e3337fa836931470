package com.aldadex.seyir.arayuz

import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class NumaraGirisiTest {

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun `rakam yalnız basışta rakam tuşunu verir`() {
        assertEquals('7', rakam(KeyEvent(Key.Seven, KeyEventType.KeyDown)))
        assertEquals('3', rakam(KeyEvent(Key.NumPad3, KeyEventType.KeyDown)))
        // Key-up gives null, so a list that checks no event type still counts one press once.
        assertNull(rakam(KeyEvent(Key.Seven, KeyEventType.KeyUp)))
        assertNull(rakam(KeyEvent(Key.A, KeyEventType.KeyDown)))
    }

    @Test
    fun `kanal numarası listedeyse sıraya çevrilir`() {
        assertEquals(0, kanalSirasi(1, 3))
        assertEquals(2, kanalSirasi(3, 3))
        assertNull(kanalSirasi(0, 3))
        assertNull(kanalSirasi(4, 3))
    }

    @Test
    fun `yazılan rakamlar duraksamadan sonra tek numara olarak gider`() = runBlocking {
        val secilen = mutableListOf<Int>()
        val giris = NumaraGirisi(this) { secilen += it }
        giris.bas('1')
        giris.bas('2')
        assertEquals("12", giris.metin)
        delay(1_000)
        // Still inside the 1.5 s wait, which each press restarts.
        assertEquals(emptyList(), secilen)
        delay(1_000)
        assertEquals(listOf(12), secilen)
        assertEquals("", giris.metin)
        // The fourth digit needs only the short wait.
        "1234".forEach(giris::bas)
        delay(600)
        assertEquals(listOf(12, 1234), secilen)
    }
}
