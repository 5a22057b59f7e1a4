/*
 * Runs Repo.transfer for the given tracks and mirrors its progress, result and finish into the
 * caller's Compose state, reporting any error as a playback event.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlaybackEvents
import org.pelrolix.music.ui.AppModel

suspend fun transferTracks(
    tracks: List<Track>,
    to: String,
    model: AppModel,
    title: MutableState<String>,
    progress: MutableState<Triple<Int, Int, Int>>,
    result: MutableState<Repo.TransferResult>,
    running: MutableState<Boolean>,
) {
    try {
        // The callback's order is changed: the triple holds found first, then done and total.
        Repo.transfer(tracks, title.value, to) { done, total, found ->
            progress.value = Triple(found, done, total)
        }.let {
            result.value = it
            model.invalidatePlaylists()
        }
    } catch (error: Exception) {
        PlaybackEvents.emit(error.message ?: "Не получилось перенести")
    } finally {
        // Runs after success and after a caught error alike, so the running flag is always
        // cleared.
        running.value = false
    }
}
