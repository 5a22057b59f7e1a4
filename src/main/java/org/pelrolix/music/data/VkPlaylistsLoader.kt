/*
 * Returns playlists when logged in, and an empty list when logged out or when fetching fails.
 */
package org.pelrolix.music.data

internal object VkPlaylistsLoader {
    suspend fun load(): List<Playlist> {
        if (!Repo.vk.loggedIn) return emptyList()
        return runCatching { Repo.vk.playlists() }.getOrElse { emptyList() }
    }
}
