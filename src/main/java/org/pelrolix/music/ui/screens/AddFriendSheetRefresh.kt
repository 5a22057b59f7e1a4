package org.pelrolix.music.ui.screens

import org.pelrolix.music.playback.Friends

/** Delayed background refresh of the friend lists. */
internal suspend fun kotlinx.coroutines.CoroutineScope.addFriendSheetRefresh() {
    // Waits 300 ms before the refresh starts; cancelling the scope during the wait skips it.
    kotlinx.coroutines.delay(300); Friends.refreshAsync()
}
