package org.pelrolix.music.ui

import kotlin.coroutines.cancellation.CancellationException
import org.pelrolix.music.data.Repo

// --- Data -------------------------------------------------------------------

/** Треки плейлиста — для отображения списка. Кэш per-id. */
suspend fun AppModel.fetchPlaylistTracks(id: String) {
    // Any failure but cancellation is shown as a message and stored as an empty list, so the id
    // still gets an entry.
    val list = try { Repo.playlistTracks(id) } catch (e: CancellationException) { throw e } catch (e: Exception) {
        message(e.message ?: "Не удалось открыть плейлист"); emptyList()
    }
    // Replaces this id's earlier entry with a new map instead of mutating the old one.
    playlistTracks = playlistTracks + (id to list)
}
