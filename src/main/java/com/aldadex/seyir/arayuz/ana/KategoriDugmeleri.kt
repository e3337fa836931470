/*
 * Renders the five controls for one category row: lock, edit, visibility, and two move controls.
 * None of them changes state itself. Lock, visibility and the moves pass a function from the
 * current ProfilAyarlari to a new one to onKilit or onAyar, and the caller applies it. Edit passes
 * only the id. The move controls are enabled from the row index i in kategoriler, but their click
 * handlers look up id again in sira before asking for a move.
 */
package com.aldadex.seyir.arayuz.ana

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.aldadex.seyir.arayuz.odakVurgusu
import com.aldadex.seyir.veri.EbeveynKilidi
import com.aldadex.seyir.veri.KategoriDuzeni
import com.aldadex.seyir.veri.KategoriOzeti
import com.aldadex.seyir.veri.ProfilAyarlari

// Bir kategori satırının odaklanılabilir düğmeleri: kilit, içerik düzenleyici,
// gizlilik ve sıralama.
@Composable
internal fun KategoriDugmeleri(
    id: String,
    i: Int,
    kilitli: Boolean,
    gizli: Boolean,
    sira: List<String>,
    kategoriler: List<KategoriOzeti>,
    onKilit: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    onIcerigiDuzenle: (String) -> Unit,
    onAyar: ((ProfilAyarlari) -> ProfilAyarlari) -> Unit,
    ilkOdak: FocusRequester,
) {
    // The lock toggle goes through onKilit rather than onAyar, as a settings transform built by
    // EbeveynKilidi.kilitDegistir for this id.
    IconButton(
        onClick = { onKilit { ayar -> EbeveynKilidi.kilitDegistir(ayar, id) } },
        modifier = Modifier.odakVurgusu(CircleShape),
    ) {
        // The icon shows the current state and the label names the action a press takes: a locked
        // row shows Lock and "Kilidi aç".
        Icon(
            if (kilitli) Icons.Filled.Lock else Icons.Filled.LockOpen,
            contentDescription = if (kilitli) "Kilidi aç" else "Kilitle",
        )
    }
    IconButton(
        onClick = { onIcerigiDuzenle(id) },
        modifier = Modifier.odakVurgusu(CircleShape),
    ) {
        Icon(Icons.Filled.Edit, contentDescription = "İçeriği düzenle")
    }
    // İlk satırın gizlilik düğmesi ekran açılışında odağı alır
    IconButton(
        onClick = { onAyar { ayar -> KategoriDuzeni.gizlemeDegistir(ayar, id) } },
        modifier = (if (i == 0) Modifier.focusRequester(ilkOdak) else Modifier).odakVurgusu(CircleShape),
    ) {
        // Same pattern as the lock: a hidden row shows VisibilityOff with the label "Göster".
        Icon(
            if (gizli) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (gizli) "Göster" else "Gizle",
        )
    }
    // The flag i > 0 comes from the row's position in kategoriler, which is a separate list from
    // sira.
    DuzenDugmesi(
        Icons.Filled.KeyboardArrowUp,
        "Yukarı taşı",
        i > 0,
        {
            // The move is checked against sira, not i. If id is missing, indexOf gives -1, and at
            // 0 there is nothing above, so in both cases no transform is sent.
            val dizin = sira.indexOf(id)
            if (dizin > 0) onAyar {
                KategoriDuzeni.yukari(it, sira, id)
            }
        },
    )
    DuzenDugmesi(
        Icons.Filled.KeyboardArrowDown,
        "Aşağı taşı",
        i < kategoriler.lastIndex,
        {
            val dizin = sira.indexOf(id)
            // With sira = [a, b, c] and id c, dizin is 2, which equals lastIndex, so nothing is
            // sent. A missing id gives -1 and is skipped as well.
            if (dizin >= 0 && dizin < sira.lastIndex) onAyar {
                KategoriDuzeni.asagi(it, sira, id)
            }
        },
    )
}
