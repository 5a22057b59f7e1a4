/*
 * Searches albums through Repo.ya, returning an empty list when logged out, when Repo.up("ya") is
 * false, or when the call throws.
 */
package org.pelrolix.music.data

class YaSearchAlbums(private val q: String) {
    suspend operator fun invoke(): List<Playlist> {
        if (!Repo.ya.loggedIn || !Repo.up("ya")) return emptyList()
        return runCatching { Repo.ya.searchAlbums(q) }.getOrDefault(emptyList())
    }
}
