/*
 * Fills a dropdown for one queue track with actions that each run close first, then change the
 * queue, start a radio or share the track. Move up, move down and share appear only when their
 * conditions hold. Each onClick object is remembered on the values it captures, so it is rebuilt
 * only when those values change.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track

@Composable
internal fun TrackMenuContent(
    queueIndex: Int,
    indexState: State<Int>,
    track: Track,
    queueState: State<List<Track>>,
    close: () -> Unit,
) {
    // Shown for every track. The target index is read when the item is clicked, not when it is
    // composed.
    DropdownMenuItem(
        onClick = remember(close, queueIndex, indexState) {
            CloseAndMoveToNext(
                close,
                queueIndex,
                indexState
            )
        },
        text = playNext,
    )
    // Only tracks after the next one can move up
    if (queueIndex > indexState.value + 1) {
        DropdownMenuItem(
            onClick = remember(close, queueIndex) { CloseAndMoveUp(close, queueIndex) },
            text = moveUp,
        )
    }
    // The last track has no slot below it. With a queue size of 5, this item is hidden for index
    // 4.
    if (queueIndex < queueState.value.size - 1) {
        DropdownMenuItem(
            onClick = remember(close, queueIndex) { CloseAndMoveDown(close, queueIndex) },
            text = moveDown,
        )
    }
    DropdownMenuItem(
        onClick = remember(close, queueIndex) { CloseAndRemove(close, queueIndex) },
        text = removeFromQueue,
    )
    DropdownMenuItem(
        onClick = remember(close, track) { CloseAndStartRadio(close, track) },
        text = similarRadio,
    )
    // Sharing is offered only while the cloud repository reports a login.
    if (Repo.cloud.loggedIn) {
        DropdownMenuItem(
            onClick = remember(close, track) { CloseAndShare(close, track) },
            text = sendToFriend,
        )
    }
}
