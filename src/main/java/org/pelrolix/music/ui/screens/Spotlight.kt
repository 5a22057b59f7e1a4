/*
 * A search overlay that runs two lookups as the user types. The first is an immediate local match
 * over liked, offline and known tracks and over playlist titles. The second is a debounced online
 * search whose results leave out tracks already listed locally. The raw text in query is
 * normalized into q and split into terms. Local and playlist hits are recomputed from those terms,
 * while a coroutine keyed on q fetches online tracks. Tapping a row either queues the list that
 * row belongs to and plays from it, or opens the playlist, and then closes the overlay. The
 * keyboard search action and the footer row pass the raw query to the full search route instead.
 */
package org.pelrolix.music.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

import java.util.concurrent.CancellationException

import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Search
import org.pelrolix.music.data.search
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.Offline
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.DownloadedMark
import org.pelrolix.music.ui.components.SourceTag
import org.pelrolix.music.ui.components.appear
import org.pelrolix.music.ui.components.bouncy
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.theme.NyaoColors

/**
 * Joins all fields with spaces, normalizes the result once, and requires every term to occur in it
 * as a substring, so partial words count. An empty term list matches everything.
 */
private fun matches(q: List<String>, vararg fields: String): Boolean {
    val s = Search.norm(fields.joinToString(" "))
    return q.isEmpty() || q.all { it in s }
}

/**
 * The local lists are keyed on q and the loaded data, so they recompute without any network call.
 * Online results live in their own state, which is replaced whenever q changes.
 */
@Composable
fun SpotlightOverlay(model: AppModel, onClose: () -> Unit) {
    // The raw text is what goes to Repo.search, Search.arrange and the full search. The normalized
    // q only drives local matching and restarts the online effect.
    var query by remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    // The downloaded tracks feed the local index, and the current playback id is used only to
    // highlight the matching row.
    val offline by Offline.state.collectAsState()
    val playback by PlayerConnection.current.collectAsState()

    // Runs once while the overlay is shown. It asks the model for liked tracks and playlists, so
    // indexed and plHits recompute when those arrive, then waits 120 ms before taking focus. Any
    // failure from requestFocus is swallowed so the effect does not throw.
    LaunchedEffect(Unit) {
        model.loadLiked()
        model.loadPlaylists()
        delay(120)
        runCatching { focus.requestFocus() }
    }
    // The system back gesture closes the overlay, just like tapping the scrim.
    BackHandler(onBack = onClose)

    val q = Search.norm(query)
    // Splitting on single spaces leaves empty pieces between repeated spaces; the filter drops
    // them, so a blank query yields no terms.
    val terms = q.split(' ').filter { it.isNotBlank() }

    // Трек, нормализованное название, нормализованные «название артист»
    val indexed = remember(model.liked, offline.tracks) {
        ((model.liked ?: emptyList()) + offline.tracks + Repo.knownTracks().toList()).distinctBy { it.id }
            .map { Triple(it, Search.norm(it.title), Search.norm("${it.title} ${it.artist}")) }
    }
    // Keeps tracks whose normalized "title artist" contains every term, then ranks each by its
    // title alone. Rank 0 is an exact match with q, 1 is a title starting with q, 2 is q anywhere
    // in the title, and 3 is everything else. For q "rain", the titles "rain", "rainfall" and "the
    // rain" rank 0, 1 and 2, and a track found only through its artist ranks 3. The sort is
    // stable, so ties keep index order, and only 8 tracks are kept.
    val localHits = remember(q, indexed) {
        if (terms.isEmpty()) emptyList() else {
            indexed.asSequence()
                .filter { (_, _, body) -> terms.all { t -> t in body } }
                .sortedWith(compareBy {
                    when {
                        it.second == q -> 0
                        it.second.startsWith(q) -> 1
                        q in it.second -> 2
                        else -> 3
                    }
                })
                .map { it.first }
                .take(8)
                .toList()
        }
    }
    // Playlists match on title only and are capped at 4, shown above the local tracks.
    val plHits = remember(q, model.playlists) {
        if (terms.isEmpty()) emptyList() else
            (model.playlists ?: emptyList()).filter { matches(terms, it.title) }.take(4)
    }

    // Онлайн — дебаунс, предыдущий запрос отменяется при новом вводе,
    // локальные треки не дублируются.
    var onlineHits by remember { mutableStateOf<List<Track>>(emptyList()) }
    // While this is true, the Online header and progress bar appear and the "nothing found" text
    // stays hidden.
    var onlineLoading by remember { mutableStateOf(false) }
    // A change in q cancels the previous run, including its delay and any in-flight search, so
    // only the latest query can set results. Hits are cleared first. Queries shorter than 2
    // normalized characters skip the network entirely.
    LaunchedEffect(q) {
        onlineHits = emptyList()
        if (q.length < 2) { onlineLoading = false; return@LaunchedEffect }
        onlineLoading = true
        delay(450)                      // дебаунс, отменится вместе с Job
        // Cancellation is rethrown so that a superseded search stops instead of being treated as a
        // failure. Any other error becomes null, which leaves the online list empty.
        val res = try {
            Repo.search(query)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // Uses the local hits visible at that moment, so a track already listed locally is not
        // repeated online. At most 10 online tracks remain after this filter.
        val local = localHits.mapTo(HashSet()) { it.id }
        onlineHits = res?.let { Search.arrange(it, "all", query).tracks }
            ?.filter { it.id !in local }?.take(10) ?: emptyList()
        onlineLoading = false
    }

    // Does nothing for blank text. Otherwise it stores the query, starts the search, navigates,
    // and only then closes the overlay.
    fun openFull() {
        if (query.isBlank()) return
        model.setSearchQuery(query); model.runSearch(query); model.go(Route.Search); onClose()
    }

    // The dim scrim closes the overlay on any tap outside the list, with no ripple.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f))
        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClose),
        contentAlignment = Alignment.TopStart) {
        // The status bar and keyboard insets keep the field and the list visible above the
        // keyboard.
        Column(
            Modifier.fillMaxSize().statusBarsPadding().imePadding()
                .padding(top = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ── Поиск ──
            TextField(
                value = query, onValueChange = { query = it },
                singleLine = true,
                placeholder = { Text("Название, артист…") },
                leadingIcon = { Icon(NyaoIcons.search, null, tint = NyaoColors.muted) },
                trailingIcon = {
                    IconButton(onClick = { if (query.isNotEmpty()) query = "" else onClose() }) {
                        // The same button clears non-empty text, or closes the overlay once the
                        // text is already empty, and its label follows that choice.
                        Icon(NyaoIcons.close, if (query.isNotEmpty()) "Очистить" else "Закрыть", tint = NyaoColors.muted)
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { openFull() }),
                modifier = Modifier.padding(horizontal = 16.dp).widthIn(max = 640.dp).fillMaxWidth()
                    .focusRequester(focus)
                    .appear(0),
                shape = RoundedCornerShape(30.dp),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = NyaoColors.s3, unfocusedContainerColor = NyaoColors.s3,
                    focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent,
                    cursorColor = NyaoColors.lavender,
                ),
            )

            // Counts playlist hits together with online hits, so the list shows whenever either
            // exists.
            val noOnline = onlineHits.isEmpty() && plHits.isEmpty()
            // With no terms a hint is shown. The list is shown if anything matched or a search is
            // pending. Otherwise "nothing found" appears, which happens immediately for a
            // one-character query with no local match, since no online search runs for it.
            if (terms.isEmpty()) {
                Text("Ищет по названию — сначала в твоей медиатеке и скачанном, потом в сервисах",
                    color = Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 32.dp, vertical = 14.dp))
            } else if (!(localHits.isEmpty() && noOnline && !onlineLoading)) {
                // ── Результаты ──────────────
                LazyColumn(
                    Modifier.padding(top = 12.dp).padding(horizontal = 12.dp)
                        .widthIn(max = 640.dp).fillMaxWidth()
                        .clip(RoundedCornerShape(28.dp)).background(NyaoColors.s2)
                        // глотает клики, чтобы они не закрывали оверлей
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {}),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // One header covers both playlists and local tracks.
                    if (plHits.isNotEmpty() || localHits.isNotEmpty()) {
                        item { Section("В медиатеке") }
                    }
                    // The "pl", "l" and "o" prefixes keep LazyColumn keys unique even if a
                    // playlist and a track share an id.
                    itemsIndexed(plHits, key = { _, p -> "pl${p.id}" }) { _, p ->
                        PlaylistHit(p) { model.openPlaylist(p); onClose() }
                    }
                    // Plays the whole local result list starting at the tapped index, so the queue
                    // is exactly what was shown.
                    itemsIndexed(localHits, key = { _, t -> "l${t.id}" }) { i, t ->
                        TrackHit(t, playback?.id == t.id) { PlayerConnection.play(localHits, i); onClose() }
                    }
                    // The header appears as soon as loading starts, before any results exist.
                    if (onlineHits.isNotEmpty() || onlineLoading) {
                        item { Section("Онлайн") }
                    }
                    // Because hits are cleared at the start of each run, the bar shows for every
                    // pending search.
                    if (onlineLoading && onlineHits.isEmpty()) {
                        item {
                            LinearProgressIndicator(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(2.dp),
                                color = NyaoColors.lavender, trackColor = NyaoColors.s3)
                        }
                    }
                    // Like local rows, the queue is the online list starting at the tapped track.
                    itemsIndexed(onlineHits, key = { _, t -> "o${t.id}" }) { i, t ->
                        TrackHit(t, playback?.id == t.id) { PlayerConnection.play(onlineHits, i); onClose() }
                    }
                    // The footer is always the last row and leads to the full search with the raw
                    // query.
                    item {
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = { openFull() }).padding(horizontal = 20.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("Все результаты для «$query»", color = NyaoColors.lavender,
                                style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f),
                                maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Icon(NyaoIcons.chevronRight, null, tint = NyaoColors.lavender)
                        }
                    }
                }
            } else {
                Text("Ничего не нашлось", color = Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(16.dp))
            }
        }
    }
}

/** Заголовок секции внутри поп-апа. */
@Composable
internal fun Section(title: String) {
    // The title is uppercased at draw time, so callers pass ordinary text.
    Text(
        title.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = NyaoColors.muted,
        modifier = Modifier.padding(start = 20.dp, top = 10.dp, bottom = 6.dp),
    )
}

/**
 * Unavailable tracks are not clickable and are drawn at 40% opacity. The playing flag only
 * recolors the title.
 */
@Composable
internal fun TrackHit(t: Track, playing: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().bouncy()
            .clickable(enabled = t.available, onClick = onClick)
            .graphicsLayer { alpha = if (t.available) 1f else 0.4f }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Cover(t.cover, Modifier.size(44.dp), RoundedCornerShape(12.dp))
        Column(Modifier.weight(1f)) {
            Text(t.title, style = MaterialTheme.typography.titleSmall,
                color = if (playing) NyaoColors.lavender else NyaoColors.text,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(t.artist, style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        DownloadedMark(t)
        SourceTag(t.source)
    }
}

/** Плейлист как строка поп-апа поиска. */
@Composable
internal fun PlaylistHit(p: Playlist, onClick: () -> Unit) {
    // Unlike TrackHit, a playlist row is always clickable and is labelled with a fixed caption
    // instead of an artist.
    Row(
        Modifier.fillMaxWidth().bouncy().clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Cover(p.cover, Modifier.size(44.dp), RoundedCornerShape(12.dp))
        Column(Modifier.weight(1f)) {
            Text(p.title, style = MaterialTheme.typography.titleSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("Плейлист", style = MaterialTheme.typography.bodySmall,
                color = NyaoColors.muted)
        }
    }
}
