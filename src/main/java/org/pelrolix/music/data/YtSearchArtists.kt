/*
 * Searches artists through Repo.yt with no login gate, returning an empty list when Repo.up("yt")
 * is false or on failure.
 */
package org.pelrolix.music.data

class YtSearchArtists(private val q: String) {
    suspend operator fun invoke(): List<SearchArtist> {
        if (!Repo.up("yt")) return emptyList()
        return runCatching { Repo.yt.searchArtists(q) }.getOrDefault(emptyList())
    }
}
