package com.aldadex.seyir.bulut

import kotlinx.serialization.Serializable

/** Açık oturum: sunucunun verdiği token ile hesabın adı ve e-postası. */
@Serializable
data class Oturum(val token: String, val ad: String = "", val email: String = "")
