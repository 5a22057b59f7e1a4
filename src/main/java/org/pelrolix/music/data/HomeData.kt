/*
 * Groups playlists and home sections, each defaulting to an empty list when omitted.
 */
package org.pelrolix.music.data

data class HomeData(
    val yaPlaylists: List<Playlist> = emptyList(),
    val ytSections: List<HomeSection> = emptyList()
)
