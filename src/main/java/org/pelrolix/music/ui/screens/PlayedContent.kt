/*
 * Draws one already-played row of a lazy queue list as a QueueRow with played set to true. The row
 * shows as liked when its track id is in the liked set, and its shape comes from its index among
 * the played rows. A tap replays the track, and each menu entry closes the menu before calling
 * PlayerConnection.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.CoverPalette

@Composable
fun LazyItemScope.PlayedContent(
    items: List<Track>,
    model: AppModel,
    played: List<Track>,
    palette: CoverPalette,
    likedState: State<Set<String>>,
    index: Int,
) {
    // Throws if index is outside items.
    val track = items[index]
    QueueRow(
        model, track, likedState.value.contains(track.id),
        groupShape(index, played.size),
        palette, played = true,
        onTap = { PlayerConnection.replay(track) },
        queueContent = {
                close ->
            DropdownMenuItem(
                text = playAgain,
                onClick = { close(); PlayerConnection.replay(track) },
            )
            DropdownMenuItem(
                text = playNext,
                onClick = { close(); PlayerConnection.playNext(track) },
            )
            DropdownMenuItem(
                text = similarRadio,
                onClick = { close(); PlayerConnection.startRadio(track) },
            )
        },
    )
}
