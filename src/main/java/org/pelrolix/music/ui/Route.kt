/*
 * Declares a closed set of navigation destinations: fixed screens are singleton objects, while
 * pages needing data carry it as fields and compare by value.
 */
package org.pelrolix.music.ui

import org.pelrolix.music.data.Playlist

/** Navigation destinations of the app. */
sealed interface Route {
    data object Home : Route
    data object Library : Route
    data object Wave : Route
    data object Search : Route
    data object Together : Route
    data object Settings : Route
    data object Stats : Route
    data class PlaylistPage(val playlist: Playlist) : Route
    /**
     * Only id may be null; source and name are always required.
     */
    data class ArtistPage(val source: String, val id: String?, val name: String) : Route
    data class UserPage(val key: String) : Route
    data class SettingsPage(val section: String) : Route
}
