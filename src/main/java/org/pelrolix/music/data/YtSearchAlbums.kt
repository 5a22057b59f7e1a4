/*
 * Searches albums through Repo.yt without a login check; the result is empty when Repo.up("yt") is
 * false or the call throws.
 */
package org.pelrolix.music.data

class YtSearchAlbums(private val q: String) {
    suspend operator fun invoke(): List<Playlist> {
        if (!Repo.up("yt")) return emptyList()
        return runCatching { Repo.yt.searchAlbums(q) }.getOrDefault(emptyList())
    }
}
