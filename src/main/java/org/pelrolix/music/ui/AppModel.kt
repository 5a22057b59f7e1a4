package org.pelrolix.music.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.PlaylistsLoader
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.SearchArtist
import org.pelrolix.music.data.SearchResult
import org.pelrolix.music.data.Track
import org.pelrolix.music.data.fetchLikedTracks
import org.pelrolix.music.data.search

/**
 * What the screens share: navigation by [Route] (a back stack), messages shown as toasts, the
 * library lists and the search. [scope] runs the work started from clicks.
 */
class AppModel(private val scope: CoroutineScope) {
    // ---- navigation ----

    /** The back stack; its last entry is on screen. */
    var stack by mutableStateOf(listOf<Route>(Route.Home))
        private set
    val route: Route get() = stack.last()

    fun go(route: Route) {
        if (route != this.route) stack = stack + route
    }

    /** One step back; false when already at the root. */
    fun back(): Boolean {
        if (stack.size < 2) return false
        stack = stack.dropLast(1)
        return true
    }

    /** A tab's page straight over the [root] page. */
    fun tab(route: Route, root: Route) {
        stack = if (route == root) listOf(root) else listOf(root, route)
    }

    /** A track knows only its artist's name; the page finds the artist by it. */
    fun openArtist(track: Track) = go(Route.ArtistPage(track.source, null, track.artist))
    fun openArtist(artist: SearchArtist) = go(Route.ArtistPage(artist.source, artist.id, artist.name))
    fun openPlaylist(p: Playlist) = go(Route.PlaylistPage(p))

    /** The search overlay (SpotlightOverlay) and the cloud sign-in prompt. */
    var spotlight by mutableStateOf(false)
    var askLogin by mutableStateOf(false)

    // ---- messages ----

    internal val messages = MutableSharedFlow<String>(extraBufferCapacity = 8)

    /** A toast. */
    fun message(text: String) {
        messages.tryEmit(text)
    }

    // ---- library ----

    /** Liked tracks of every signed-in service; null until loaded. */
    var liked by mutableStateOf<List<Track>?>(null)
        private set
    /** Playlists of every service (downloaded first); null until loaded. */
    var playlists by mutableStateOf<List<Playlist>?>(null)
        private set
    /** Loaded playlist tracks by playlist id (fetchPlaylistTracks). */
    var playlistTracks by mutableStateOf<Map<String, List<Track>>>(emptyMap())

    suspend fun loadLiked() {
        liked = coroutineScope { fetchLikedTracks() }
    }

    suspend fun loadPlaylists() {
        playlists = try {
            PlaylistsLoader.load()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            message(e.message ?: "Не удалось загрузить плейлисты"); emptyList()
        }
    }

    /** Drops the playlists (a new one was made) and loads them again. */
    fun invalidatePlaylists() {
        playlists = null
        scope.launch { loadPlaylists() }
    }

    /** Likes at once in the list; the service and the cloud follow. */
    fun like(track: Track, on: Boolean) {
        liked = liked?.filterNot { it.id == track.id }?.let { if (on) listOf(track) + it else it }
        scope.launch {
            runCatching { Repo.like(track, on) }.onFailure { message(it.message ?: "Не удалось поставить лайк") }
        }
    }

    /** A service was signed in or out: what depends on it is loaded again. */
    fun accountsChanged() {
        liked = null
        playlists = null
        playlistTracks = emptyMap()
        scope.launch { loadLiked() }
        scope.launch { loadPlaylists() }
    }

    // ---- search ----

    private var query by mutableStateOf("")
    val searchQuery: String get() = query
    var searchResult by mutableStateOf<SearchResult?>(null)
        private set
    var searching by mutableStateOf(false)
        private set
    private var searchJob: Job? = null

    fun setSearchQuery(q: String) {
        query = q
    }

    /** Searches every source for [q]; a newer search cancels the one running. */
    fun runSearch(q: String = query) {
        searchJob?.cancel()
        if (q.isBlank()) { searchResult = null; searching = false; return }
        searching = true
        searchJob = scope.launch {
            val r = runCatching { Repo.search(q) }
            if (!isActive) return@launch
            r.onSuccess { searchResult = it }.onFailure { message(it.message ?: "Поиск не удался") }
            searching = false
        }
    }

    // ---- cloud sign-in ----

    /** Sign-in to the cloud through Telegram: [open] shows its page, then waits for the confirmation. */
    suspend fun signIn(open: (String) -> Unit): Boolean {
        val login = try {
            Repo.cloud.loginStart()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            message(e.message ?: "Вход не удался"); return false
        }
        runCatching { open(login.url) }
        return try {
            val user = Repo.cloud.loginWait(login.code)
            message("Привет, ${user.name}!")
            true
        } catch (e: CancellationException) {
            withContext(NonCancellable) { Repo.cloud.loginCancel(login.code) }
            throw e
        } catch (e: Exception) {
            message(e.message ?: "Вход не удался"); false
        }
    }
}
