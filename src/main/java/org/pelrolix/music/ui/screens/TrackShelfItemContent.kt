/*
 * Draws one entry of a lazy shelf by position, wrapping its tile in an index-based appear
 * modifier.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.components.appear

/** One shelf tile: appears staggered by its index and plays that index when clicked. */
class TrackShelfItemContent(val items: List<Track>, val onPlay: (Int) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val track = items[index]
        Box(Modifier.appear(index), contentAlignment = Alignment.TopStart) {
            // The action is kept across recompositions and rebuilt only when onPlay or index
            // changes.
            TrackTile(track, remember(onPlay, index) { TrackPlayAction(onPlay, index) })
        }
    }
}
