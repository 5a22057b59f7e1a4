/*
 * Captures a model and playlist so invoking later navigates the model to that playlist's
 * Route.PlaylistPage.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

internal class PlaylistOpenAction(
    private val model: AppModel,
    private val playlist: Playlist
) : Function0<Unit> {
    override fun invoke() {
        model.go(Route.PlaylistPage(playlist))
    }
}
