package com.aldadex.seyir.arayuz.oynatici

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsOynaticiKontrolleriKt {
  /**
   * Held in an object so each use shares one lambda instance instead of building a new one on
   * every recomposition.
   */
  internal val lambda_1_1126556775: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri", tint = Color.White)
      }

  internal val lambda_2_745206472: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geri", tint = Color.White)
      }
}
