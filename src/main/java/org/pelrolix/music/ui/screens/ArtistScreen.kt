/*
 * Shows an artist page in one LazyColumn: a back button, then either a loading or failure hint or
 * the page with its header, popular tracks and albums. The page loads once per route through
 * produceState. The favourite flag is recomputed from the Repo.favourites flow on every
 * recomposition, so the heart label follows changes made elsewhere. Playback and navigation go
 * through PlayerConnection and the AppModel.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.pelrolix.music.data.ArtistPage
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.SourceTag
import org.pelrolix.music.ui.theme.NyaoColors

@Composable
fun ArtistScreen(model: AppModel, route: Route.ArtistPage) {
    val scope = rememberCoroutineScope()
    // The state has three cases: null while loading, a failed Result when load threw, and a
    // success whose page may still be null. Keying on route reloads when the same screen is reused
    // for another artist.
    val loaded by produceState<Result<ArtistPage?>?>(null, route) { value = runCatching { ArtistPageLoader(route).load() } }
    val favs by Repo.favourites.collectAsState()
    LazyColumn(Modifier.fillMaxSize()) {
        item { IconButton(onClick = { model.back() }, Modifier.padding(4.dp), content = backArrowIcon) }
        // A thrown exception and a null page both become null here, so both show the same failure
        // hint.
        val page = loaded?.getOrNull()
        // Order matters: the null check on loaded must come first, or the loading state would show
        // the failure hint.
        when {
            loaded == null -> item(content = loadingIndicator)
            page == null -> item(content = loadFailedHint)
            else -> {
                // A favourite matches on source and id together, so the same id from another
                // source does not count.
                val fav = favs.any { it.matches(page.source, page.id) }
                item {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Cover(page.cover, Modifier.size(160.dp), CircleShape)
                        Text(page.name, style = MaterialTheme.typography.headlineSmall)
                        SourceTag(page.source)
                        page.listeners?.let { Text("$it слушателей за месяц", color = NyaoColors.muted) }
                        // The toggle gets the fav flag captured at this composition. It runs in
                        // the screen's scope, so leaving the screen cancels it.
                        OutlinedButton(onClick = { scope.launch { ArtistFavouriteToggle(page, fav, model).run() } }) {
                            Text(if (fav) "♥ В любимых" else "♡ В любимые")
                        }
                    }
                }
                // Shown only when both lists are empty; each non-empty section adds its own title.
                if (page.popular.isEmpty() && page.albums.isEmpty()) item(content = artistNothingFoundHint)
                if (page.popular.isNotEmpty()) {
                    item(content = popularTitle)
                    item {
                        // Plays the whole popular list from its first track, labelled with the
                        // artist's name.
                        Button(onClick = { PlayerConnection.playList(page.popular, 0, page.name) },
                            Modifier.padding(start = 20.dp, bottom = 6.dp), content = allTracksText)
                    }
                    // Each row's action is remembered under page and index, so recompositions
                    // reuse it and a new page gets fresh actions.
                    itemsIndexed(page.popular) { i, t ->
                        TrackRow(model, t, remember(page, i) { PlayFromIndexAction(null, i, page.popular, page.name) })
                    }
                }
                if (page.albums.isNotEmpty()) {
                    item(content = albumsAndSinglesTitle)
                    item {
                        // Albums sit in a nested horizontal row inside a single list item, so they
                        // scroll sideways independently of the column.
                        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            items(page.albums) { PlaylistTile(it, Modifier, 136) { model.openPlaylist(it) } }
                        }
                    }
                }
            }
        }
    }
}
