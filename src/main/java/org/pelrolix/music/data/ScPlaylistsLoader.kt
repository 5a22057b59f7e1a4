/*
 * Returns playlists when logged in, and an empty list when logged out or when fetching fails.
 */
package org.pelrolix.music.data

internal object ScPlaylistsLoader {
    suspend fun load(): List<Playlist> {
        if (!Repo.sc.loggedIn) return emptyList()
        return runCatching { Repo.sc.playlists() }.getOrElse { emptyList() }
    }
}
