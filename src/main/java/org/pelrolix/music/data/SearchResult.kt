package org.pelrolix.music.data

/** Результаты поиска по источникам, артисты и альбомы. */
data class SearchResult(
    val ya: List<Track> = emptyList(),
    val yt: List<Track> = emptyList(),
    val sc: List<Track> = emptyList(),
    val vk: List<Track> = emptyList(),
    val artists: List<SearchArtist> = emptyList(),
    val albums: List<Playlist> = emptyList(),
)
