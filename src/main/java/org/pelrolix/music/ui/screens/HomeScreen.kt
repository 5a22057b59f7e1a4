/*
 * Builds the home feed as one LazyColumn: a banner item, quick tiles, the playlist carousel and
 * track sections from loadHome, then the most-played and recent tracks. Three produceState loaders
 * start on first composition and fill in independently, so sections appear as their data arrives.
 * If the top or recent loader fails, its section is left out. Tapping a shelf plays it through
 * PlayerConnection. The recent shelf can be saved as a named mix through a dialog kept in mixName.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.HomeData
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.data.loadHome
import org.pelrolix.music.playback.Offline
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.Loading
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.components.bouncy
import org.pelrolix.music.ui.fetchRecentTracks
import org.pelrolix.music.ui.fetchTopTracks
import org.pelrolix.music.ui.theme.Look
import org.pelrolix.music.ui.theme.NyaoColors

@Composable
fun HomeScreen(model: AppModel) {
    // Loaded once per entry into composition; null shows the loading item in place of the home
    // sections.
    val home by produceState<HomeData?>(null) { value = loadHome() }
    // Each top entry pairs a track with an Int. A failure gives an empty list, so the section is
    // skipped.
    val top by produceState(emptyList<Pair<Track, Int>>()) { value = runCatching { fetchTopTracks() }.getOrDefault(emptyList()) }
    val recent by produceState(emptyList<Track>()) { value = runCatching { fetchRecentTracks() }.getOrDefault(emptyList()) }
    val offline by Offline.state.collectAsState()
    var mixName by remember { mutableStateOf<String?>(null) }
    // Rebuilt on every recomposition, so tile covers follow the liked list and the downloads. A
    // null cover falls back to the tile's icon.
    val quick = listOf(
        Quick("Мне нравится", "", NyaoIcons.library, model.liked?.firstOrNull()?.cover) { model.go(Route.Library) },
        Quick("Скачанное", Offline.PLAYLIST_ID, NyaoIcons.downloadDone, offline.tracks.firstOrNull()?.cover) {
            // A null playlist from Offline is reported as nothing downloaded yet.
            Offline.asPlaylist()?.let(model::openPlaylist) ?: model.message("Пока ничего не скачано")
        },
        Quick("Моя волна", "", NyaoIcons.waves, null) { model.go(Route.Wave) },
    )
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(top = 16.dp, bottom = 24.dp)) {
        item(content = PlayerModeSingletons.outageBannerItem)
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                items(quick) { q -> QuickTile(q) }
            }
        }
        // Copied to a local val so the null check smart-casts; a delegated property cannot.
        val h = home
        if (h == null) item { Loading() }
        else {
            val pls = h.yaPlaylists
            if (pls.isNotEmpty()) {
                item { SectionTitle("Яндекс Музыка") }
                item {
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Look.current.grid picks the layout: "tiles" uses tile items, and any
                        // other value the featured cards. Both key items by playlist id.
                        if (Look.current.grid == "tiles") items(pls.size, HomeScreenTileKey({ _, p -> p.id }, pls), HomeScreenTileType(pls)) {
                            HomeScreenTileContent(pls, model, it)
                        } else items(pls.size, HomeScreenFeaturedKey({ _, p -> p.id }, pls), HomeScreenFeaturedType(pls)) {
                            HomeScreenFeaturedContent(pls, model, it)
                        }
                    }
                }
            }
            // Sections without tracks are skipped, so no title appears without a shelf.
            h.ytSections.filter { it.tracks.isNotEmpty() }.forEach { s ->
                item { SectionTitle(s.title) }
                item { Shelf(s.tracks, s.title) }
            }
        }
        if (top.isNotEmpty()) {
            item { SectionTitle("Чаще всего") }
            // The content is built from the pairs and their plain track list. Keys are positional,
            // such as top0 and top1, so they follow list order rather than track identity.
            val content = PlayerHomeItemContent(top, top.map { it.first })
            items(top.size, PlayerHomeItemKey({ i, _ -> "top$i" }, top), PlayerHomeItemType(top)) { content(this, it) }
        }
        if (recent.isNotEmpty()) {
            item(content = PlayerModeSingletons.recentlyListenedTitle)
            item { Shelf(recent, "Недавно слушал") }
            item {
                // Opens the naming dialog prefilled with "Недавнее".
                OutlinedButton(onClick = { mixName = "Недавнее" }, Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                    content = PlayerModeSingletons.mixOfThese)
            }
        }
    }
    // Shown while mixName is non-null, and typing writes straight back into it. Create clears it
    // first, falls back to "Недавнее" for a blank name, stores a mix of the current recent list
    // and opens it as a playlist.
    mixName?.let { name ->
        AlertDialog(
            onDismissRequest = { mixName = null },
            title = { Text("Микс из них") },
            text = { OutlinedTextField(name, { mixName = it }, label = PlayerModeSingletons.nameLabel, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    mixName = null
                    model.openPlaylist(Repo.mixStore.create(name.ifBlank { "Недавнее" }, recent).asPlaylist())
                }) { Text("Создать") }
            },
            dismissButton = { TextButton(onClick = { mixName = null }, content = PlayerModeSingletons.cancelButton) },
        )
    }
}

@Composable
private fun SectionTitle(text: String) =
    Text(text, Modifier.padding(start = 20.dp, top = 24.dp, bottom = 12.dp), style = MaterialTheme.typography.titleLarge)

/** Полка треков: тап играет её с этого трека. */
@Composable
private fun Shelf(tracks: List<Track>, label: String) {
    // Remembered per track list, so the item content is not rebuilt on each recomposition. A tap
    // on index i plays the whole shelf from that track under label.
    val content = remember(tracks) { TrackShelfItemContent(tracks) { i -> PlayerConnection.playList(tracks, i, label) } }
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys combine index and id, so a track that appears twice on a shelf still gets unique
        // keys.
        items(tracks.size, TrackShelfKey({ i, t -> "$i:${(t as Track).id}" }, tracks), TrackShelfType(tracks)) { content(this, it) }
    }
}

@Composable
private fun QuickTile(q: Quick) {
    // bouncy comes before clip and clickable, so the whole tile scales and the ripple is clipped
    // to the rounded shape. Its press detection still fires because it ignores whether the down
    // was consumed.
    Row(Modifier.width(168.dp).bouncy().clip(RoundedCornerShape(20.dp)).background(NyaoColors.s2).clickable(onClick = q.onClick)
        .padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Cover art when there is any, otherwise the tinted icon at the same 40 dp.
        if (q.cover != null) Cover(q.cover, Modifier.size(40.dp), RoundedCornerShape(12.dp))
        else Icon(q.icon, null, Modifier.size(40.dp).padding(8.dp), tint = NyaoColors.lavender)
        Text(q.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Карточка карусели: обложка во всю карточку, название поверх затемнения снизу. */
@Composable
internal fun CarouselCard(p: Playlist, width: Int, onClick: () -> Unit) {
    Box(
        Modifier.width(width.dp).height(172.dp).bouncy().clip(RoundedCornerShape(28.dp)).clickable(onClick = onClick),
        contentAlignment = Alignment.BottomStart,
    ) {
        Cover(p.cover, Modifier.fillMaxSize(), RectangleShape)
        // A gradient from transparent to 60 % black under the white title keeps it readable on
        // light covers.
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
    // Unavailable tracks are still shown but ignore taps.
    Column(Modifier.width(136.dp).bouncy().clickable(enabled = track.available, onClick = onClick)) {
        Cover(track.cover, Modifier.size(136.dp), RoundedCornerShape(20.dp))
        Text(track.title, style = MaterialTheme.typography.titleSmall, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 8.dp))
        Text(track.artist, style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
