/*
 * Moves each non-null room link from Friends.roomLinks into askRoomState for the UI to show.
 */
package org.pelrolix.music.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.pelrolix.music.playback.Friends

internal class RoomLinkCollector(
    private val askRoomState: MutableState<Pair<String, String?>?>,
) : FlowCollector<Pair<String, String?>?> {
    override suspend fun emit(value: Pair<String, String?>?) {
        if (value == null) return
        // The source is cleared before the state is set, so each link is handled once; if that
        // reset is emitted, its null is skipped above.
        Friends.roomLinks.value = null
        askRoomState.value = value
    }
}
