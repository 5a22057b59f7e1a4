/*
 * Runs close, then moves the track at queueIndex to the slot right after the index held in
 * indexState.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.State
import org.pelrolix.music.playback.PlayerConnection

internal class CloseAndMoveToNext(
    private val close: () -> Unit,
    private val queueIndex: Int,
    private val indexState: State<Int>
) : () -> Unit {
    override fun invoke() {
        close()
        // indexState is read on each click, so the target follows the latest index, not the one at
        // construction.
        PlayerConnection.move(queueIndex, indexState.value + 1)
    }
}
