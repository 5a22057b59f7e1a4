package org.pelrolix.music.data

/** Плейлист или альбом; [source] берётся из "source:srcId" в [id] ("mix", "offline" для своих). */
data class Playlist(
    val id: String,
    val kind: String,
    val title: String,
    val count: Int,
    val cover: String?,
    val owner: String = "",
    val source: String = id.substringBefore(':'),
)
