package org.pelrolix.music.data

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// поиск по всем источникам разом: дорожки, альбомы и исполнители Яндекса/YouTube.
suspend fun Repo.search(q: String): SearchResult = coroutineScope {
    // All eight requests start before any await, so they run concurrently; each one turns its
    // failure into an empty list, so one service down leaves the rest.
    val yaD = async { YaSearchTracks(q)() }
    val scD = async { scSearch(q) }
    val ytD = async { ytSearch(q) }
    val vkD = async { vkSearch(q) }
    // исполнители — Яндекс и YouTube, чередуем
    val yaArtD = async { searchArtists(q) }
    val ytArtD = async { ytArtistSearch(q) }
    // альбомы — Яндекс и YouTube, чередуем
    val yaAlD = async { searchAlbums(q) }
    val ytAlD = async { ytAlbumSearch(q) }

    val nq = Search.norm(q)
    // Dedup keeps the first occurrence in alternation order, and the score sort then picks the top
    // ten.
    val artists = alternateAll(yaArtD.await(), ytArtD.await())
        .distinctBy { Search.norm(it.name) }
        .sortedWith(NameMatchComparator(nq)).take(10)
    // Albums are only interleaved and capped at twelve, with no dedup or scoring.
    val albums = alternateAll(yaAlD.await(), ytAlD.await()).take(12)
    SearchResult(
        remember(yaD.await()), remember(ytD.await()),
        remember(scD.await()), remember(vkD.await()),
        artists, albums,
    )
}
