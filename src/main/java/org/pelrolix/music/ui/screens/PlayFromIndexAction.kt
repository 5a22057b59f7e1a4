/*
 * Starts playback at a captured index, preferring a supplied callback over direct list playback.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection

internal class PlayFromIndexAction(
    private val onPlay: ((Int) -> Unit)?,
    private val index: Int,
    private val tracks: List<Track>,
    private val label: String
) : Function0<Unit> {
    override fun invoke() {
        // A null onPlay falls back to PlayerConnection.playList with tracks, index and label.
        if (onPlay != null) {
            onPlay(index)
        } else {
            PlayerConnection.playList(tracks, index, label)
        }
    }
}
