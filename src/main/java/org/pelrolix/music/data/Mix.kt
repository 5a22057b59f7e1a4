package org.pelrolix.music.data

/**
 * Сгенерированный микс треков; как плейлист показывается под именем «Мой микс».
 */
data class Mix(val id: String, val title: String, val tracks: List<Track>) {
    fun asPlaylist(): Playlist = Playlist(
        id = id,
        kind = "mix",
        title = title,
        count = tracks.size,
        cover = tracks.firstOrNull { it.cover != null }?.cover,
        owner = "Мой микс",
    )
}
