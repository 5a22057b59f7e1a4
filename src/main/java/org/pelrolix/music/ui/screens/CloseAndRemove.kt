/*
 * Runs close, then asks PlayerConnection to remove the track at queueIndex from the queue.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.playback.PlayerConnection

internal class CloseAndRemove(
    private val close: () -> Unit,
    private val queueIndex: Int
) : () -> Unit {
    override fun invoke() {
        close()
        PlayerConnection.removeAt(queueIndex)
    }
}
