/*
 * Draws one playlist row of a lazy list as a PlaylistHit. A tap sends the model to the page for
 * that playlist and then calls onClose.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

private class PlaylistItem(
    private val items: List<Playlist>,
    private val model: AppModel,
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val p = items[index]
        PlaylistHit(p = p, onClick = {
            model.go(Route.PlaylistPage(p)); onClose()
        })
    }
}
