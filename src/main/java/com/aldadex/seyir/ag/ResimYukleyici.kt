/*
 * Builds a Coil image loader that downloads images through the app's shared OkHttp client.
 */
package com.aldadex.seyir.ag

import coil3.ImageLoader
import coil3.PlatformContext
import coil3.Uri
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.crossfade

fun resimYukleyici(baglam: PlatformContext): ImageLoader =
    ImageLoader.Builder(baglam)
        .components {
            // Image requests therefore use the same DNS resolver and User-Agent.
            add(OkHttpNetworkFetcherFactory(callFactory = { GuvenliAg.istemci }), Uri::class)
        }
        .crossfade(true)
        .build()
