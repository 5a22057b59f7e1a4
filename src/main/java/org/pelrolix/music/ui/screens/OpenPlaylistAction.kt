/*
 * Click handler for a library grid tile: invoking it sends the model to the page of the playlist
 * it was built with.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

// Клик по плейлисту в сетке библиотеки.
class OpenPlaylistAction(private val model: AppModel, private val p: Playlist) : () -> Unit {
    override fun invoke() {
        model.go(Route.PlaylistPage(p))
    }
}
