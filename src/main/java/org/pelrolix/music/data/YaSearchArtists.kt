/*
 * Searches artists through Repo.ya; the result is empty when not logged in, when Repo.up("ya") is
 * false, or on any exception.
 */
package org.pelrolix.music.data

class YaSearchArtists(private val q: String) {
    suspend operator fun invoke(): List<SearchArtist> {
        if (!Repo.ya.loggedIn || !Repo.up("ya")) return emptyList()
        return runCatching { Repo.ya.searchArtists(q) }.getOrDefault(emptyList())
    }
}
