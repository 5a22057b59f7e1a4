/*
 * Returns playlists when logged in, and an empty list when logged out or when fetching fails.
 */
package org.pelrolix.music.data

internal object YandexPlaylistsLoader {
    suspend fun load(): List<Playlist> {
        if (!Repo.ya.loggedIn) return emptyList()
        return runCatching { Repo.ya.playlists() }.getOrElse { emptyList() }
    }
}
