package org.pelrolix.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.sourceName
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.bouncy
import org.pelrolix.music.ui.theme.NyaoColors

@Composable
fun SearchScreen(model: AppModel) {
    TODO("Screens: Home, Library, Playlist page (transfer, download, mixes), Artist page, Search")
}

/** Плейлист или альбом плиткой шириной [size] dp: обложка, название, владелец или сервис. */
@Composable
internal fun PlaylistTile(p: Playlist, modifier: Modifier, size: Int, onClick: () -> Unit) {
    Column(modifier.width(size.dp).bouncy().clickable(onClick = onClick)) {
        Cover(p.cover, Modifier.size(size.dp), RoundedCornerShape(20.dp))
        Text(p.title, style = MaterialTheme.typography.titleSmall, maxLines = 2,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 8.dp))
        Text(p.owner.ifBlank { sourceName(p.source) }, style = MaterialTheme.typography.bodySmall,
            color = NyaoColors.muted, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
