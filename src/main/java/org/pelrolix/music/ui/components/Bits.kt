/*
 * Small shared pieces for lists: a source badge, a centred muted hint, a full-width spinner, and a
 * downloaded tick that follows the offline state.
 */
package org.pelrolix.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.Offline
import org.pelrolix.music.ui.theme.NyaoColors

/** The source's badge: Я, YT, SC or VK in the service's colour. */
@Composable
fun SourceTag(source: String, modifier: Modifier = Modifier) {
    // Known sources get a short label and the service's colour; any other code is shown
    // upper-cased on a neutral tile, so "dz" becomes DZ.
    val (label, color) = when (source) {
        "ya" -> "Я" to NyaoColors.Ya
        "yt" -> "YT" to NyaoColors.YtBadge
        "sc" -> "SC" to NyaoColors.Sc
        "vk" -> "VK" to NyaoColors.Vk
        else -> source.uppercase() to NyaoColors.s3
    }
    // The Ya badge uses dark ink text, while every other badge uses white.
    Text(
        label,
        modifier.clip(RoundedCornerShape(6.dp)).background(color).padding(horizontal = 5.dp, vertical = 1.dp),
        color = if (source == "ya") NyaoColors.Ink else Color.White,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
    )
}

/** A quiet centred note for empty or failed lists. */
@Composable
fun Hint(text: String) {
    Text(
        text,
        Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 24.dp),
        color = NyaoColors.muted,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

/** A spinner centred in a full-width row. */
@Composable
fun Loading() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(28.dp), color = NyaoColors.lavender, strokeWidth = 3.dp)
    }
}

/** A small tick when [track] is downloaded; nothing otherwise. */
@Composable
fun DownloadedMark(track: Track) {
    val offline by Offline.state.collectAsState()
    // Reading Offline.state as state makes every mark recompose when downloads change.
    if (track.id in offline.ids) {
        Icon(NyaoIcons.downloadDone, "Скачан", Modifier.size(16.dp), tint = NyaoColors.lavender)
    }
}
