package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

/**
 * Umfasst [model] und den Eintrag [playlist], so dass [remember] das Ziel
 * wiederverwendet, bis einer von beiden wechselt.
 */
internal class OpenPlaylistCarousel(
    private val model: AppModel,
    private val playlist: Playlist,
) : () -> Unit {
    /**
     * Each call navigates again, always to the page of the playlist captured when this object was
     * built.
     */
    override fun invoke() = model.go(Route.PlaylistPage(playlist))
}
