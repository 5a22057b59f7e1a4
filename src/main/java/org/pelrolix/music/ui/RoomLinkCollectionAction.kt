/*
 * Feeds each value of Friends.roomLinks to a RoomLinkCollector that writes non-null links into
 * askRoomState; invoke suspends while collection runs.
 */
package org.pelrolix.music.ui

import androidx.compose.runtime.MutableState
import org.pelrolix.music.playback.Friends

internal class RoomLinkCollectionAction(
    private val askRoomState: MutableState<Pair<String, String?>?>,
) {
    suspend operator fun invoke() {
        Friends.roomLinks.collect(RoomLinkCollector(askRoomState))
    }
}
