/*
 * Draws one ranked row of the statistics list from the JSON object at the given index. The row
 * shows a rank number, a round cover, and a column with the name and a line of minutes and track
 * count. Each value is read by key from that object. A missing name or count falls back to the
 * org.json opt defaults instead of throwing.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.json.JSONObject
import org.pelrolix.music.data.Track
import org.pelrolix.music.data.str
import org.pelrolix.music.playback.plural
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.theme.NyaoColors

@Composable
internal fun LazyItemScope.StatsItemContent(items: List<Any?>, index: Int) {
    // Every element must be a JSONObject; any other value, null included, fails this cast.
    val item = items[index] as JSONObject
    Row(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "${index + 1}",
            modifier = Modifier.width(22.dp),
            color = NyaoColors.outline,
            fontWeight = FontWeight.SemiBold
        )
        // The top entry gets a larger cover
        Cover(item.str("cover"), Modifier.size(if (index == 0) 56.dp else 44.dp), CircleShape)
        // The weight gives this column the width left after the rank and cover, so a long name
        // is cut with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(
                item.optString("name"),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall
            )
            // optInt yields 0 for an absent key. For example, tracks 5 shows the minutes text,
            // a dot, then "5" and the word plural chooses for 5.
            Text(
                "${minutesText(item.optInt("minutes"))} · ${item.optInt("tracks")} ${plural(item.optInt("tracks"), "трек", "трека", "треков")}",
                color = NyaoColors.muted,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Renders one row of the play-count list; each item pairs a track with its count.
 */
@Composable
internal fun LazyItemScope.StatsItemContent(
  items: List<Pair<Track, Int>>,
  topTracks: List<Track>,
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
      .background(NyaoColors.s2)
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
      Text(track.artist, color = NyaoColors.muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    Text(
      "×$count",
      color = NyaoColors.lavender,
      style = MaterialTheme.typography.labelLarge,
      modifier = Modifier.padding(end = 8.dp),
    )
  }
}
