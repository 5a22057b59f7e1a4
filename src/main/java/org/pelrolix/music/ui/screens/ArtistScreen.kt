package org.pelrolix.music.ui.screens

import androidx.compose.runtime.Composable
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

@Composable
fun ArtistScreen(model: AppModel, route: Route.ArtistPage) {
    TODO("Screens: Home, Library, Playlist page (transfer, download, mixes), Artist page, Search")
}
