package org.pelrolix.music.ui.screens

import androidx.compose.runtime.Composable
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel

@Composable
fun PlaylistScreen(model: AppModel, playlist: Playlist) {
    TODO("Screens: Home, Library, Playlist page (transfer, download, mixes), Artist page, Search")
}
