/*
 * Draws one track row of a lazy list as a TrackHit. The row is marked as playing when its id
 * equals the current track's id, and no row is marked while there is no current track.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection

private class LocalTrackItem(
    private val items: List<Track>,
    private val local: List<Track>,
    private val onClose: () -> Unit,
    private val current: State<Track?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val track = items[index]
        val isCur = track.id == current.value?.id
        // The tap reuses the row's index on local, so local must list its tracks in the same order
        // as items. Otherwise a tap would play a different track from the one shown.
        TrackHit(t = track, playing = isCur, onClick = {
            PlayerConnection.playList(local, index, "Поиск"); onClose()
        })
    }
}
