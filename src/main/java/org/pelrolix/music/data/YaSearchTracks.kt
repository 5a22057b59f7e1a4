/*
 * Searches tracks through Repo.ya, falling back to an empty list when logged out, when
 * Repo.up("ya") is false, or when the search fails.
 */
package org.pelrolix.music.data

class YaSearchTracks(private val q: String) {
    suspend operator fun invoke(): List<Track> {
        if (!Repo.ya.loggedIn || !Repo.up("ya")) return emptyList()
        return runCatching { Repo.ya.search(q) }.getOrDefault(emptyList())
    }
}
