/*
 * Runs close, then asks PlayerConnection to start a radio based on track.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection

internal class CloseAndStartRadio(
    private val close: () -> Unit,
    private val track: Track
) : () -> Unit {
    override fun invoke() {
        close()
        PlayerConnection.startRadio(track)
    }
}
