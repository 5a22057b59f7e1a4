package org.pelrolix.music.data

// An artist's profile as a source sees it: the picture, the listener count,
// their popular tracks and their albums. Fields a source can't fill stay
// null/empty.
data class ArtistPage(
    val source: String,
    val id: String?,
    val name: String,
    val cover: String? = null,
    val listeners: Long? = null,
    val popular: List<Track> = emptyList(),
    val albums: List<Playlist> = emptyList(),
)
