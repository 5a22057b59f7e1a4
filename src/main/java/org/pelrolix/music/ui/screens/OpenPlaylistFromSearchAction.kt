/*
 * Search-result counterpart of the library playlist click, doing the same navigation: model.go
 * with a PlaylistPage route for its playlist.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

// Клик по плейлисту в результатах поиска.
class OpenPlaylistFromSearchAction(private val model: AppModel, private val p: Playlist) : () -> Unit {
    override fun invoke() {
        model.go(Route.PlaylistPage(p))
    }
}
