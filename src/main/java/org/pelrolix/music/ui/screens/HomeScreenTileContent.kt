/*
 * Draws one home-screen grid tile by looking up the playlist at index and placing a ReleaseTile in
 * a Box that has the appear modifier.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.appear

/** Zeichnet eine Kachel im Raster. */
@Composable
internal fun LazyItemScope.HomeScreenTileContent(items: List<Playlist>, model: AppModel, index: Int) {
    val p = items[index]
    Box(
        Modifier.appear(index = index),
        contentAlignment = Alignment.TopStart,
    ) {
        // OpenPlaylistRelease is recreated only when model or p changes, so recompositions keep
        // the same click handler.
        ReleaseTile(p, onClick = remember(model, p) { OpenPlaylistRelease(model, p) })
    }
}
