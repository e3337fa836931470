package com.aldadex.seyir.veri

import kotlinx.serialization.Serializable

/**
 * İzleme geçmişinde bir kayıt. [siradaki]: oynatıcının kendiliğinden geçtiği sıradaki bölüm.
 */
@Serializable
data class IzlemeKaydi(
    val icerik: Icerik,
    val konumMs: Long,
    val sureMs: Long,
    val zamanMs: Long,
    val siradaki: Boolean,
    val kaldirildi: Boolean = false,
) {
    /** İzlenen pay (0..1); süre bilinmiyorsa 0. */
    val oran: Float get() = if (sureMs > 0) (konumMs.toFloat() / sureMs).coerceIn(0f, 1f) else 0f
}
