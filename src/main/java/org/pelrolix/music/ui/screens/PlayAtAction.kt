/*
 * Starts playback of the queue entry at queueIndex through PlayerConnection.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.playback.PlayerConnection

internal class PlayAtAction(private val queueIndex: Int) : () -> Unit {
    override fun invoke() {
        PlayerConnection.playAt(queueIndex)
    }
}
