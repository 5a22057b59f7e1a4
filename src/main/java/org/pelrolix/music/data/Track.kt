package org.pelrolix.music.data

/** Трек любого источника; [id] = "source:srcId", [duration] в секундах. */
data class Track(
    val id: String,
    val source: String,
    val srcId: String,
    val title: String,
    val artist: String,
    val album: String,
    val albumId: String?,
    val duration: Int,
    val cover: String?,
    val available: Boolean = true,
)
