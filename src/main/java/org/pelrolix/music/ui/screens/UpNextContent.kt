package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.CoverPalette

class UpNextContent(
    private val items: List<Pair<Int, Track>>,
    private val model: AppModel,
    private val upNext: List<Pair<Int, Track>>,
    private val palette: CoverPalette,
    private val likedState: State<Set<String>>,
    private val indexState: State<Int>,
    private val queueState: State<List<Track>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // qi is the position in the whole queue, while index is only the position within this
        // up-next list.
        val (qi, track) = items[index]
        // The group shape is computed from upNext.size, so items and upNext must have the same
        // length or the row's corner shape will be wrong.
        QueueRow(
            model, track, likedState.value.contains(track.id),
            groupShape(index, upNext.size),
            palette, played = false,
            onTap = remember(qi) { nowPlayingRemove(qi) },
            queueContent = nowPlayingQueueContent(qi, indexState, track, queueState),
        )
    }
}
