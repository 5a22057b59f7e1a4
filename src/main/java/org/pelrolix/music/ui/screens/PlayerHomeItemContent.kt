/*
 * Draws one row of a ranked most-played list inside a lazy list: rank, cover, title and artist,
 * source tag, and play count. Each row's track and count come from items. Tapping the row hands
 * tracks to the player with the same index, so both lists must line up by position. The lazy list
 * calls invoke once per visible index.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.SourceTag
import org.pelrolix.music.ui.theme.NyaoColors
import org.pelrolix.music.ui.theme.coverShape

class PlayerHomeItemContent(
    private val items: List<Pair<Track, Int>>,
    private val tracks: List<Track>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or this throws.
        val (track, plays) = items[index]
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { PlayerConnection.playList(tracks, index, "Чаще всего") }
                .padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The rank is one-based, so index 0 shows 1. The fixed width keeps the covers in line
            // across rows.
            Text(
                (index + 1).toString(),
                Modifier.width(18.dp),
                color = NyaoColors.muted,
                style = MaterialTheme.typography.titleMedium,
            )
            Cover(track.cover, Modifier.size(48.dp), coverShape(14.dp))
            // Weight gives the text column whatever space the fixed-size parts leave, so long
            // titles and artists are cut with an ellipsis instead of pushing the tag and count
            // out.
            Column(Modifier.weight(1f)) {
                Text(
                    track.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    track.artist,
                    maxLines = 1,
                    color = NyaoColors.muted,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            SourceTag(track.source)
            // Shows the count from the pair, so 7 reads as "7 ×".
            Text(
                "$plays ×",
                color = NyaoColors.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
