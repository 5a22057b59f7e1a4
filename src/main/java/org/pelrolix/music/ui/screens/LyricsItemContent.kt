/*
 * Draws one lyric line of a lazy list as a full-width Text whose style and color depend on where
 * it sits relative to currentLine. Unsynced lyrics get one uniform color, while synced ones color
 * the current, earlier and later lines differently. A click on a line that has a time seeks
 * playback to it through SeekToLineAction.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.LyricLine
import org.pelrolix.music.data.Lyrics
import org.pelrolix.music.ui.components.CoverPalette

@Composable
fun LazyItemScope.LyricsItemContent(
    items: List<LyricLine>,
    currentLine: Int,
    lyrics: Lyrics,
    palette: CoverPalette,
    index: Int,
) {
    // index must be inside items, or this lookup throws.
    val line: LyricLine = items[index]
    val isCurrent: Boolean = index == currentLine
    // Only synced lyrics have past lines. For example, with currentLine 4, index 2 is past and
    // index 6 is not.
    val isPast: Boolean = lyrics.synced && index < currentLine
    // Empty lines show a note symbol instead of blank text.
    val text: String = line.text.ifEmpty { "♪" }
    val style: TextStyle =
        if (isCurrent) {
            MaterialTheme.typography.headlineSmall
        } else {
            MaterialTheme.typography.titleLarge
        }
    // The branches are checked in order. For unsynced lyrics currentLine has no effect on color.
    // Otherwise the current line takes the accent, earlier lines a faded sub color, and later
    // lines a lighter onContainer.
    val color: Color =
        if (!lyrics.synced) palette.onContainer
        else if (isCurrent) palette.accent
        else if (isPast) palette.sub.copy(alpha = 0.5f)
        else palette.onContainer.copy(alpha = 0.75f)
    Text(
        text = text,
        color = color,
        style = style,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = line.time != null,
                onClick = remember(line) { SeekToLineAction(line) })
            .padding(horizontal = 22.dp, vertical = 7.dp),
    )
}
