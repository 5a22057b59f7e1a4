/*
 * Wraps one track in a no-argument action that hands it to PlayerConnection.playNext.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection

internal class PlayNextAction(
    private val track: Track
) : Function0<Unit> {
    override fun invoke() {
        PlayerConnection.playNext(track)
    }
}
