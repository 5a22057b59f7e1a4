package org.pelrolix.music.data

/** Снимок того, что играет на другом устройстве. */
data class RemoteNow(val deviceId: String, val device: String, val platform: String,
    val track: Track,
    val positionSec: Double, val playing: Boolean, val updatedAt: Long,
    /** очередь с позицией, если устройство её прислало; иначе null */
    val queue: HandoffQueue? = null)
