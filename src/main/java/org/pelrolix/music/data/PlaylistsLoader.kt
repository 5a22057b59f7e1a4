/*
 * Runs the four service loaders concurrently and concatenates their playlists, preceded by the
 * offline playlist when one exists.
 */
package org.pelrolix.music.data

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.pelrolix.music.playback.Offline

internal object PlaylistsLoader {
    suspend fun load(): List<Playlist> = coroutineScope {
        val ya = async { YandexPlaylistsLoader.load() }
        val yt = async { YtMusicPlaylistsLoader.load() }
        val sc = async { ScPlaylistsLoader.load() }
        val vk = async { VkPlaylistsLoader.load() }
        // Awaiting in this fixed order keeps the list order stable, whichever loader finishes
        // first.
        listOfNotNull(Offline.asPlaylist()) + ya.await() + yt.await() + sc.await() + vk.await()
    }
}
