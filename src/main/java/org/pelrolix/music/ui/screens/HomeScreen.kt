package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.bouncy
import org.pelrolix.music.ui.theme.NyaoColors

@Composable
fun HomeScreen(model: AppModel) {
    TODO("Screens: Home, Library, Playlist page (transfer, download, mixes), Artist page, Search")
}

/** Карточка карусели: обложка во всю карточку, название поверх затемнения снизу. */
@Composable
internal fun CarouselCard(p: Playlist, width: Int, onClick: () -> Unit) {
    Box(
        Modifier.width(width.dp).height(172.dp).bouncy().clip(RoundedCornerShape(28.dp)).clickable(onClick = onClick),
        contentAlignment = Alignment.BottomStart,
    ) {
        Cover(p.cover, Modifier.fillMaxSize(), RectangleShape)
        Box(Modifier.matchParentSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.6f)))))
        Text(p.title, color = Color.White, style = MaterialTheme.typography.titleSmall, maxLines = 2,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(14.dp))
    }
}

/** Плитка релиза в раскладке «плитками». */
@Composable
internal fun ReleaseTile(p: Playlist, onClick: () -> Unit) = PlaylistTile(p, Modifier, 148, onClick)

/** Трек на полке: квадратная обложка, название и артист. */
@Composable
internal fun TrackTile(track: Track, onClick: () -> Unit) {
    Column(Modifier.width(136.dp).bouncy().clickable(enabled = track.available, onClick = onClick)) {
        Cover(track.cover, Modifier.size(136.dp), RoundedCornerShape(20.dp))
        Text(track.title, style = MaterialTheme.typography.titleSmall, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 8.dp))
        Text(track.artist, style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
