/*
 * Draws one upcoming row as a QueueRow with played false, where each item pairs a queue index with
 * its track. The tap action and menu use that queue index, while the row index and upNext size
 * pick the group shape.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.CoverPalette

@Composable
fun LazyItemScope.UpNextContent(
    items: List<Pair<Int, Track>>,
    model: AppModel,
    upNext: List<Pair<Int, Track>>,
    palette: CoverPalette,
    likedState: State<Set<String>>,
    indexState: State<Int>,
    queueState: State<List<Track>>,
    index: Int,
) {
    val (qi, track) = items[index]
    // The tap action is remembered per queue index and rebuilt only when it changes.
    QueueRow(
        model, track, likedState.value.contains(track.id),
        groupShape(index, upNext.size),
        palette, played = false,
        onTap = remember(qi) { PlayAtAction(qi) },
        queueContent = { close -> TrackMenuContent(qi, indexState, track, queueState, close) },
    )
}
