/*
 * Holds two composable lambdas that each draw the same white, auto-mirrored back arrow with the
 * content description "Geri", ready to pass into any composable icon slot.
 */
package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object GeriSimgeleri {
  internal val ilkGeriSimgesi: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri", tint = Color.White)
      }

  internal val ikinciGeriSimgesi: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri", tint = Color.White)
      }
}
