/*
 * Pairs a title with tracks and playlists, both lists empty unless supplied.
 */
package org.pelrolix.music.data

data class HomeSection(
    val title: String,
    val tracks: List<Track> = emptyList(),
    val playlists: List<Playlist> = emptyList()
)
