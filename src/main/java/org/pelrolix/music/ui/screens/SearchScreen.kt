package org.pelrolix.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Search
import org.pelrolix.music.data.SearchArtist
import org.pelrolix.music.data.Track
import org.pelrolix.music.data.sourceName
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.SourceTag
import org.pelrolix.music.ui.components.bouncy
import org.pelrolix.music.ui.theme.NyaoColors

@Composable
fun SearchScreen(model: AppModel) {
    val q = model.searchQuery
    var filter by rememberSaveable { mutableStateOf("all") }
    var ran by rememberSaveable { mutableStateOf(q.takeIf { model.searchResult != null }) }
    LaunchedEffect(q) {
        if (q == ran) return@LaunchedEffect
        delay(350)
        ran = q
        model.runSearch(q)
    }
    val settings by Repo.prefs.settings.collectAsState()
    val found = model.searchResult?.let { Search.arrange(it, filter, q) }
    Column(Modifier.fillMaxSize()) {
        TextField(q, model::setSearchQuery, Modifier.fillMaxWidth().padding(16.dp), singleLine = true,
            placeholder = trackOrArtistText, leadingIcon = mutedSearchIcon,
            trailingIcon = if (q.isEmpty()) null else { { IconButton(onClick = { model.setSearchQuery("") }, content = clearIcon) } },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { ran = q; model.runSearch(q) }), shape = RoundedCornerShape(24.dp))
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(listOf("all", "ya", "yt", "sc", "vk")) { f ->
                FilterChip(filter == f, { filter = f }, { Text(if (f == "all") "Все" else sourceName(f)) })
            }
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            when {
                q.isBlank() -> item(content = searchHint)
                found == null -> item(content = loadingIndicator)
                found.best == null && found.artists.isEmpty() && found.albums.isEmpty() && found.tracks.isEmpty() -> item(content = nothingFoundHint)
                else -> {
                    found.best?.let { b -> item { BestArtist(b, remember(model, b) { OpenArtistAction(model, b) }) } }
                    if (found.artists.isNotEmpty()) {
                        item(content = artistsTitle)
                        item {
                            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                items(found.artists.size, SearchItemsKey({ "${it.source}:${it.id}" }, found.artists),
                                    SearchItemsContentType(SearchItemsNoKey, found.artists)) { SearchArtistItem(found.artists, it, model) }
                            }
                        }
                    }
                    if (found.albums.isNotEmpty()) {
                        item(content = albumsTitle)
                        item {
                            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                items(found.albums.size, SearchItemsKey({ it.id }, found.albums),
                                    SearchItemsContentType(SearchItemsNoKey, found.albums)) { SearchPlaylistItem(found.albums, it, model) }
                            }
                        }
                    }
                    items(found.tracks.size, SearchItemsKey({ it.id }, found.tracks), SearchItemsContentType(SearchItemsNoKey, found.tracks)) { i ->
                        val t = found.tracks[i]
                        TrackRow(model, t, {
                            if (settings.searchPlay == "similar") PlayerConnection.startRadio(t)
                            else PlayerConnection.playList(found.tracks, i, "Поиск: $q")
                        }) { close ->
                            TextButton(onClick = { PlayNextAction(t)(); close() }, content = nextText)
                            TextButton(onClick = { playLast(t); close() }, content = atEndText)
                        }
                    }
                }
            }
        }
    }
}

/** В конец очереди: встаёт следующим и переезжает на последнее место. */
private fun playLast(t: Track) {
    val n = PlayerConnection.queue.value.size
    PlayerConnection.playNext(t)
    PlayerConnection.move(PlayerConnection.index.value + 1, n)
}

/** Лучший результат — исполнитель, чьё имя совпало с запросом. */
@Composable
private fun BestArtist(artist: SearchArtist, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().bouncy().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Cover(artist.cover, Modifier.size(72.dp), CircleShape)
        Column(Modifier.weight(1f)) {
            Text(artist.name, style = MaterialTheme.typography.titleLarge)
            Text("Исполнитель", color = NyaoColors.muted)
        }
        SourceTag(artist.source)
    }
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
