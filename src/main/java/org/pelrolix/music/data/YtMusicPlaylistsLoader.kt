/*
 * Returns playlists when logged in, and an empty list when logged out or when fetching fails.
 */
package org.pelrolix.music.data

internal object YtMusicPlaylistsLoader {
    suspend fun load(): List<Playlist> {
        if (!Repo.yt.loggedIn) return emptyList()
        return runCatching { Repo.yt.playlists() }.getOrElse { emptyList() }
    }
}
