package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.CoverPalette

class PlayedContent(
    private val items: List<Track>,
    private val model: AppModel,
    private val played: List<Track>,
    private val palette: CoverPalette,
    private val likedState: State<Set<String>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Played rows carry no queue index, so every action here works on the track itself.
        val track = items[index]
        // The group shape comes from played.size, so items and played must match in length. Unlike
        // up-next rows, the tap callback is created again on every recomposition. The menu closes
        // before each action runs.
        QueueRow(
            model, track, likedState.value.contains(track.id),
            groupShape(index, played.size),
            palette, played = true,
            onTap = { PlayerConnection.replay(track) },
            queueContent = {
                    close ->
                DropdownMenuItem(
                    text = { Text("播放") },
                    onClick = { close(); PlayerConnection.replay(track) },
                )
                DropdownMenuItem(
                    text = { Text("下一首播放") },
                    onClick = { close(); PlayerConnection.playNext(track) },
                )
                DropdownMenuItem(
                    text = { Text("开始电台") },
                    onClick = { close(); PlayerConnection.startRadio(track) },
                )
            },
        )
    }
}
