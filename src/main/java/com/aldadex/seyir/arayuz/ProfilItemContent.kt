/*
 * Renders one profile card per lazy-list index. It reads the account at that index and finds its
 * position in the current hesaplar state. From that position it derives the card color and whether
 * the card takes the first-focus requester. Select and edit actions are handed to ProfilKarti as
 * ProfilSecAction and HesapFormuAcAction instances.
 */
package com.aldadex.seyir.arayuz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.aldadex.seyir.UygulamaModeli
import com.aldadex.seyir.veri.Hesap
import com.aldadex.seyir.veri.ProfilAyarlari

internal class ProfilItemContent(
    private val items: List<Any?>,
    private val ilkOdak: FocusRequester,
    private val model: UygulamaModeli,
    private val hesaplar: State<List<Hesap>>,
    private val ayarlar: State<Map<String, ProfilAyarlari>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a Hesap, otherwise this cast throws.
        val hesap = items[index] as Hesap
        val hesaplarList = hesaplar.value
        val sira = hesaplarList.indexOf(hesap)
        // Colors repeat in cycles, so with five colors sira 6 gives index 1; a hesap missing from
        // hesaplar gives sira -1, and the lookup throws.
        val renk = ProfilRenkleri[sira % ProfilRenkleri.size]
        val odakModifier = if (sira == 0) Modifier.focusRequester(ilkOdak) else Modifier
        val ayarlarMap = ayarlar.value
        val ayarlariVar = ayarlarMap[hesap.id]?.profilPin != null
        // Keeps the same action instances across recompositions until model or hesap changes.
        val onSec = remember(model, hesap) { ProfilSecAction(model, hesap) }
        val onDuzenle = remember(model, hesap) { HesapFormuAcAction(model, hesap) }
        ProfilKarti(hesap, renk, odakModifier, ayarlariVar, onSec, onDuzenle)
    }
}
