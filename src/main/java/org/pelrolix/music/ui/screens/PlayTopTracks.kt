/*
 * Starts playback of the tapped row's place in the top-tracks list, passing only the tracks and
 * dropping each paired count.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection

internal class PlayTopTracks(
    private val topTracks: List<Pair<Track, Int>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        PlayerConnection.playList(topTracks.map { it.first }, index, "Статистика: любимое")
    }
}
