/*
 * Groups listening totals with top artists and top tracks, each track paired with an Int.
 */
package org.pelrolix.music.data

data class UserStats(
    val minutes: Int,
    val plays: Int,
    val topArtists: List<TopArtist>,
    val topTracks: List<Pair<Track, Int>>,
)
