package org.pelrolix.music.data

import kotlin.math.min

/** Un appareil vu par Connect. */
data class ConnectDevice(
    val deviceId: String,
    val device: String,
    val platform: String,
    val current: Boolean,
    val online: Boolean,
    val track: Track?,
    val positionSec: Double,
    val playing: Boolean,
    val updatedAt: Long,           // epoch ms — pour l'extrapolation
    val volume: Double?,
    val lastSeen: String?,

    /** File attachée (pour un transfert de session). */
    val queue: HandoffQueue? = null,
) {
    /**
     * Position « temps réel » : extrapole depuis [updatedAt] si en lecture.
     */
    fun livePosition(now: Long = System.currentTimeMillis()): Double {
        // Paused devices keep the reported position; playing ones advance by wall-clock time since
        // updatedAt, e.g. 30 s reported 4000 ms ago gives 34 s.
        val delta = if (playing) (now - updatedAt) / 1000.0 else 0.0
        val pos = positionSec + delta
        val dur = track?.duration ?: 0
        // Capped at the track duration when it is known; with no track or a zero duration the
        // estimate keeps growing.
        return if (dur > 0) min(pos, dur.toDouble()) else pos
    }
}
