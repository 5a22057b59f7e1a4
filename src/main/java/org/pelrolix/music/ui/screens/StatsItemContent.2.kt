package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.theme.NyaoColors

/**
 * Renders one row of the play-count list; each item pairs a track with its count.
 */
private class StatsItemContent(
  val items: List<Pair<Track, Int>>,
  val topTracks: List<Track>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // index selects from items here and is passed unchanged with topTracks on click, so both lists
    // must share the same order.
    val (track, count) = items[index]
    // The outer padding sits outside the clip and background, leaving a gap between cards. The
    // inner padding comes after clickable, so the whole card responds to taps.
    Row(
      Modifier
        .padding(horizontal = 12.dp, vertical = 2.dp)
        .fillMaxWidth()
        .clip(RoundedCornerShape(16.dp))
        .background(NyaoColors.S2)
        .clickable { StatsTrackClick(topTracks, index) }
        .padding(8.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      Cover(track.cover, Modifier.size(48.dp), RoundedCornerShape(10.dp))
      // The weight gives the title column the leftover width, so long titles ellipsize and the
      // count stays visible.
      Column(Modifier.weight(1f)) {
        Text(track.title, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(track.artist, color = NyaoColors.Muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
      }
      Text(
        "×$count",
        color = NyaoColors.Lavender,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(end = 8.dp),
      )
    }
  }
}
