/*
 * Pushes the artist list as JSON under "artists"; runCatching discards any failure.
 */
package org.pelrolix.music.data

class SaveFav(private val list: List<FavArtist>) {
    suspend operator fun invoke() { runCatching { Repo.cloud.pushState("artists", FavArtist.listToJson(list)) } }
}
