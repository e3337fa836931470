/*
 * Checks that LocaApi turns JSON whose fields have the wrong type into BulutHatasi, using a
 * transport that answers every request with status 200 and a fixed body.
 */
package com.aldadex.seyir.bulut

import com.aldadex.seyir.ApiYaniti
import kotlin.test.Test
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking

class LocaApiTest {
    /**
     * The lambda ignores its four arguments and returns the given body for every call.
     */
    private fun api(govde: String) = LocaApi("http://127.0.0.1:1") { _, _, _, _ -> ApiYaniti(200, govde) }

    @Test
    fun `yanlis turde sunucu verisi BulutHatasi olur`() = runBlocking<Unit> {
        assertFailsWith<BulutHatasi> { api("""{"durum": {"x": 1}}""").eslestirmeDurumu("s") }
        assertFailsWith<BulutHatasi> { api("""{"digerleri": [1]}""").izlemeBildir("t", "p", "Film", "FILM") }
        assertFailsWith<BulutHatasi> { api("""{"profiller": {}}""").profiller("t") }
        assertFailsWith<BulutHatasi> { api("""{"favoriler": 3}""").senkronOku("t", "p") }
    }
}
