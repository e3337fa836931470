package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.aldadex.seyir.veri.Icerik
import com.aldadex.seyir.veri.SimdiSonra

/**
 * Kanal şeridinin içeriği. Genişlik DAR_SERIT'in altındaysa kanal bilgisi
 * üstte, düğmeler altta bir satırda durur; değilse hepsi tek satırdadır ve
 * kanal bilgisi kalan genişliği doldurur.
 */
@Composable
private fun BoxWithConstraintsScope.kanalSeridiContent(
    dugmeler: Boolean,
    onGeri: () -> Unit,
    onOnceki: () -> Unit,
    onSonraki: () -> Unit,
    onListe: () -> Unit,
    dondurme: EkranDondurme,
    onAyarlar: () -> Unit,
    tamEkran: TamEkranDenetimi,
    icerik: Icerik?,
    sira: Int,
    toplam: Int,
    akis: SimdiSonra?,
) {
    // maxWidth comes from the enclosing BoxWithConstraints. The test is strict, so a width exactly
    // equal to DAR_SERIT gets the single-row layout.
    val dar = maxWidth < DAR_SERIT

    // hepsi aynı değişkenlerden kurulan aynı çağrı; ekran başına iki kez yazmayalım
    val dugmeSirasi: @Composable () -> Unit = {
        kanalSeridiDugmeSirasi(
            dugmeler, onGeri, onOnceki, onSonraki,
            onListe, dondurme, onAyarlar, tamEkran,
        )
    }

    if (dar) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // In both layouts, ipucu is always the opposite of dugmeler.
            KanalBilgisi(
                icerik = icerik,
                sira = sira,
                toplam = toplam,
                ipucu = !dugmeler,
                adBoyu = 18.sp,
                akis = akis,
            )
            Spacer(Modifier.height(6.dp))
            // SpaceBetween spreads the buttons across the full width instead of packing them at
            // the start.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) { dugmeSirasi() }
        }
    } else {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp, vertical = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weighted children are measured after unweighted ones, so the buttons keep their
            // natural width and the info takes what remains. Without the weight, a long name could
            // crowd the buttons out of the row.
            KanalBilgisi(
                icerik = icerik,
                sira = sira,
                toplam = toplam,
                ipucu = !dugmeler,
                adBoyu = 24.sp,
                modifier = Modifier.weight(1f),
                akis = akis,
            )
            dugmeSirasi()
        }
    }
}
