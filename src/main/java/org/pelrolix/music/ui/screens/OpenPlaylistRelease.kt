package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

/**
 * Wie [OpenPlaylistCarousel], nur für das Raster: öffnet die Seite der Playlist.
 */
internal class OpenPlaylistRelease(
    private val model: AppModel,
    private val playlist: Playlist,
) : () -> Unit {
    /**
     * Same route as the carousel action; only the class is separate, for the grid.
     */
    override fun invoke() = model.go(Route.PlaylistPage(playlist))
}
