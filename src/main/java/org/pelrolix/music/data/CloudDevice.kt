package org.pelrolix.music.data

// One of the signed-in account's devices; `current` marks this one.
data class CloudDevice(
    val id: String,
    val device: String,
    val platform: String,
    val current: Boolean,
    val lastSeen: String,
)
