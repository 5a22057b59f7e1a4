/*
 * Renders one playlist search result as a PlaylistTile whose open action comes from
 * OpenPlaylistFromSearchAction.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel

@Composable
internal fun LazyItemScope.SearchPlaylistItem(
    items: List<Playlist>,
    index: Int,
    model: AppModel
) {
    val it = items[index]
    // Remembering keyed on model and item reuses the action across recompositions until either
    // changes.
    PlaylistTile(it, Modifier, 136, remember(model, it) { OpenPlaylistFromSearchAction(model, it) })
}
