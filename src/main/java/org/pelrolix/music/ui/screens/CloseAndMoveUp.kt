/*
 * Runs close, then asks PlayerConnection to move the track at queueIndex one slot earlier, to
 * queueIndex - 1.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.playback.PlayerConnection

internal class CloseAndMoveUp(
    private val close: () -> Unit,
    private val queueIndex: Int
) : () -> Unit {
    override fun invoke() {
        close()
        PlayerConnection.move(queueIndex, queueIndex - 1)
    }
}
