package org.pelrolix.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.LyricLine
import org.pelrolix.music.data.Lyrics
import org.pelrolix.music.ui.components.CoverPalette

class LyricsItemContent(
    private val items: List<LyricLine>,
    private val currentLine: Int,
    private val lyrics: Lyrics,
    private val palette: CoverPalette
) : @Composable (LazyItemScope, Int, Composer, Int) -> Unit {
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    @Composable
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var `$dirty` = `$changed`
        // Low two bits of the changed mask hold the scope's state; 4 marks it changed, 2
        // unchanged, 0 means not yet known.
        if (`$changed` and 6 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        // Bits 4 and 5 do the same for the index, with 32 for changed and 16 for unchanged.
        if (`$changed` and 48 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // Skips the body only when both parameters are known unchanged and a skip is allowed; 146
        // is the two unchanged flags with no forced run.
        if (`$composer`.shouldExecute(`$dirty` and 147 != 146, `$dirty` and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val line: LyricLine = items[index]
            `$composer`.startReplaceGroup(-2011599828)
            val isCurrent: Boolean = index == currentLine
            // Past lines are only dimmed for synced lyrics, since unsynced ones have no meaningful
            // current line.
            val isPast: Boolean = lyrics.synced && index < currentLine
            // An empty line shows a note symbol so an instrumental gap still takes up a row.
            val text: String = line.text.ifEmpty { "♪" }
            // Each branch opens its own replace group so the theme reads in the two branches stay
            // separately tracked, closed by the shared end after.
            val style: TextStyle =
                if (isCurrent) {
                    `$composer`.startReplaceGroup(73663658)
                    sourceInformation(`$composer`, "522@30702L10")
                    MaterialTheme.typography.headlineSmall
                } else {
                    `$composer`.startReplaceGroup(73665063)
                    sourceInformation(`$composer`, "522@30746L10")
                    MaterialTheme.typography.titleLarge
                }
            `$composer`.endReplaceGroup()
            // Unsynced lyrics use one plain colour; synced ones set the current line apart from
            // past and upcoming lines.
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
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
