package com.aldadex.seyir.arayuz.oynatici

/** libvlc_media_track_t alanlarının ham okunmuş hali — `libvlc_media_tracks_get` çağrısından çıkar. */
internal data class HamParca(val id: Int, val dil: String?, val aciklama: String?, val kanal: Int)
