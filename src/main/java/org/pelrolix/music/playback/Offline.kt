package org.pelrolix.music.playback

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.data.objects
import org.pelrolix.music.data.trackFromJson
import org.pelrolix.music.data.trackToJson

/**
 * Скачанные треки: реестр (offline.json) и отдельный кеш без вытеснения.
 *
 * Трек кешируется под ключом [uri].
 */
object Offline {

    /** Виртуальный плейлист «Скачанное» нигде не хранится — собирается из реестра. */
    const val PLAYLIST_ID = "offline"

    /**
     * Volatile so that the unlocked null check in init sees a cache assigned by another thread
     * inside the synchronized block.
     */
    @Volatile
    private var cache: SimpleCache? = null

    /**
     * The SupervisorJob keeps one failed download or removal from cancelling the scope or the
     * other jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Assigned only in init. Both read and save catch errors, so a failed write leaves the
     * in-memory state updated but the file out of date.
     */
    private lateinit var file: File

    /** Всё скачанное: треки + в каких плейлистах они лежат. */
    data class State(
        val tracks: List<Track> = emptyList(),
        val playlists: Map<String, String> = emptyMap(), // playlistId -> name
        /** playlistId -> (готово, всего) для активных скачиваний. */
        val progress: Map<String, Pair<Int, Int>> = emptyMap()
    ) {
        /**
         * Computed lazily once per State instance, so the download loop's membership checks are
         * cheap even though each update makes a new copy.
         */
        val ids: Set<String> by lazy { tracks.mapTo(HashSet()) { it.id } }
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state

    /**
     * Finished jobs stay in the map until cancel or removeAll, so download checks isActive rather
     * than whether an entry exists.
     */
    private val jobs = HashMap<String, Job>()

    /** SoundCloud, VK и недоступные треки не скачиваются. */
    fun canDownload(t: Track) = t.source != "sc" && t.source != "vk" && t.available

    /**
     * Double-checked locking: the fast path returns without taking the lock once the cache exists.
     */
    fun init(context: Context) {
        if (cache != null) return
        synchronized(this) {
            if (cache != null) return
            val app = context.applicationContext
            file = File(app.filesDir, "offline.json")
            // Без вытеснения: скачанное удаляется только явно.
            cache = SimpleCache(
                File(app.filesDir, "offline"),
                NoOpCacheEvictor(),
                PlaybackCache.database(app)
            )
            _state.value = read()
        }
    }

    /**
     * Always non-null after init, because init either returned early on an existing cache or
     * created one.
     */
    fun cache(context: Context): SimpleCache {
        init(context)
        return cache!!
    }

    fun sizeBytes(context: Context) = cache(context).cacheSpace

    // ---- реестр ----

    private fun read(): State = try {
        // A missing file or malformed JSON falls through to the catch and gives an empty registry.
        // Progress is never persisted, so it always starts empty.
        val o = JSONObject(file.readText())
        val pl = o.optJSONObject("playlists")
        State(
            tracks = objects(o.optJSONArray("tracks")).mapNotNull { trackFromJson(it) },
            playlists = pl?.keys()?.asSequence()?.associateWith { pl.optString(it) } ?: emptyMap()
        )
    } catch (_: Throwable) {
        State()
    }

    /**
     * The state is emitted before the write, so observers see the change even when writing the
     * file fails.
     */
    private fun save(s: State) {
        _state.value = s
        runCatching {
            val arr = JSONArray()
            s.tracks.forEach { arr.put(trackToJson(it)) }
            val pl = JSONObject()
            s.playlists.forEach { (id, name) -> pl.put(id, name) }
            file.writeText(JSONObject().put("tracks", arr).put("playlists", pl).toString())
        }
    }

    /**
     * Synchronized on the object, so concurrent read-modify-write blocks from different download
     * jobs never overwrite each other's changes.
     */
    @Synchronized
    private fun update(block: (State) -> State) = save(block(_state.value))

    /** «Скачанное» как обычный плейлист; null, если ничего не скачано. */
    fun asPlaylist(): Playlist? =
        _state.value.takeIf { it.tracks.isNotEmpty() }?.let { s ->
            Playlist(
                PLAYLIST_ID, "mix", "Скачанное",
                s.tracks.size,
                // первая найденная обложка
                s.tracks.firstNotNullOfOrNull { it.cover },
                "Без интернета"
            )
        }

    // ---- скачивание ----

    /** Ключ кеша трека: nyao://источник/id. */
    internal fun uri(t: Track): Uri = Uri.parse("nyao://${t.source}/${Uri.encode(t.srcId)}")

    internal fun upstream(): DataSource.Factory {
        val http = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15_000)
            .setReadTimeoutMs(30_000)
        return ResolvingDataSource.Factory(
            DataSource.Factory { ChunkedDataSource(http.createDataSource()) },
            // nyao://‑uri превращается в настоящую ссылку через репозиторий.
            ResolvingDataSource.Resolver { spec ->
                if (spec.uri.scheme != "nyao") return@Resolver spec
                // Repo supplies the playable URL and an optional user agent. The headers are
                // copied so the incoming spec is left unchanged.
                val r = Repo.resolve(spec.uri)
                val headers = HashMap(spec.httpRequestHeaders)
                r.userAgent?.let { headers["User-Agent"] = it }
                spec.buildUpon().setUri(Uri.parse(r.url)).setHttpRequestHeaders(headers).build()
            })
    }

    /** Скачать треки плейлиста; уже целиком скачанные пропускаются. */
    fun download(context: Context, playlistId: String, title: String, tracks: List<Track>) {
        init(context)
        // A second call for a playlist that is already downloading is ignored, so its progress
        // entry is not reset.
        jobs[playlistId]?.takeIf { it.isActive }?.let { return }

        // Tracks are deduplicated by id so the progress total matches the loop; SoundCloud and VK
        // tracks are counted later as skipped.
        val queue = tracks.filter { canDownload(it) }.distinctBy { it.id }
        // Example: 10 tracks, 2 from VK and 1 duplicate id, gives a queue of 7 and progress (0,
        // 7).
        update {
            it.copy(
                playlists = it.playlists + (playlistId to title),
                progress = it.progress + (playlistId to (0 to queue.size))
            )
        }

        jobs[playlistId] = scope.launch {
            val src = CacheDataSource.Factory()
                .setCache(cache!!)
                .setUpstreamDataSourceFactory(upstream())
                // Ключ — nyao://‑uri, а не итоговый URL.
                .setCacheKeyFactory { spec -> spec.uri.toString() }
                .createDataSource()

            var done = 0
            var failed = 0
            for (t in queue) {
                if (!isActive) break
                // A track is rewritten unless it is both registered and fully present in the
                // cache. This covers partial downloads and files deleted from the cache.
                if (t.id !in _state.value.ids || !isFullyCached(t)) {
                    runCatching {
                        Repo.rememberTrack(t)
                        CacheWriter(src, DataSpec(uri(t)), null, null).cache()
                    }.onFailure { Log.w("Nyao", "офлайн ${t.id}: ${it.message}") }
                        .onSuccess { update { s -> if (!isActive) s else s.copy(tracks = listOf(t) + s.tracks.filter { x -> x.id != t.id }) } }
                        .onFailure { failed++ }
                }
                // Counts every processed track, including those skipped or failed, so done -
                // failed is the success count. Example: queue 7 with 1 failure reports 6 of 7.
                done++
                update { s -> s.copy(progress = s.progress + (playlistId to (done to queue.size))) }
            }
            // Removing the entry tells observers the download has finished.
            update { s -> s.copy(progress = s.progress - playlistId) }

            // Unavailable tracks are counted neither here nor in the queue.
            val skipped = tracks.distinctBy { it.id }.count { it.source == "sc" || it.source == "vk" }
            PlaybackEvents.emit(
                "«$title»: скачано ${done - failed} из ${queue.size}" +
                    (if (failed > 0) ", $failed не получилось (попробуй ещё раз)" else "") +
                    (if (skipped > 0) ". SoundCloud и VK скачать пока нельзя ($skipped)" else "")
            )
        }
    }

    /** Остановить скачивание плейлиста; уже скачанное остаётся. */
    fun cancel(playlistId: String) {
        // CacheWriter.cache blocks, so the loop stops only at its next isActive check. The
        // post-success isActive check keeps the track being written out of the registry.
        jobs.remove(playlistId)?.cancel()
        update { it.copy(progress = it.progress - playlistId) }
    }

    private fun isFullyCached(t: Track): Boolean {
        val c = cache ?: return false
        val key = uri(t).toString()
        // The cache records the content length only when it is known. Otherwise the value is not
        // positive, and the len > 0 check treats the track as not cached.
        val len = ContentMetadata.getContentLength(c.getContentMetadata(key))
        return len > 0 && c.isCached(key, 0, len)
    }

    /** Убрать плейлист из скачанного: треки удаляются из кеша и из реестра. */
    fun remove(playlistId: String, tracks: List<Track>) {
        cancel(playlistId)
        val removedIds = tracks.mapTo(HashSet()) { it.id }
        scope.launch {
            // If init never ran, nothing is deleted and the registry stays as it is.
            val c = cache ?: return@launch
            for (t in tracks) runCatching { c.removeResource(uri(t).toString()) }
            update {
                it.copy(
                    tracks = it.tracks.filter { t -> t.id !in removedIds },
                    playlists = it.playlists - playlistId
                )
            }
        }
    }

    fun removeAll() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
        scope.launch {
            // удаляем все ключи кеша по одному
            val c = cache ?: return@launch
            // The keys are copied first because removeResource changes the set being iterated.
            for (k in c.keys.toList()) runCatching { c.removeResource(k) }
            // An empty registry with no progress, under the same lock as every other change.
            update { State() }
        }
    }
}
