package org.pelrolix.music.playback

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.pelrolix.music.data.HandoffQueue
import org.pelrolix.music.data.Radio
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track

/**
 * Ручка UI на плеер: что играет, очередь, индекс и все команды.
 * Держит единственный ExoPlayer процесса (его же берёт сессия [PlaybackService]);
 * команды идут с главного потока.
 */
@UnstableApi
object PlayerConnection {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    @SuppressLint("StaticFieldLeak")
    private lateinit var app: Context
    internal var player: ExoPlayer? = null
        private set

    private val _current = MutableStateFlow<Track?>(null)
    val current: StateFlow<Track?> = _current
    private val _playing = MutableStateFlow(false)
    val playing: StateFlow<Boolean> = _playing
    private val _queue = MutableStateFlow<List<Track>>(emptyList())
    val queue: StateFlow<List<Track>> = _queue
    private val _index = MutableStateFlow(0)
    val index: StateFlow<Int> = _index

    private var label = ""
    private var radioOn = false
    private var radioBusy = false
    private val radio by lazy {
        Radio(Repo.ya, Repo.yt, Repo.sc, Repo.vk) { it in Repo.status.value.outages }
    }
    private var pushJob: Job? = null

    // Сколько прослушан текущий трек (для журнала прослушиваний).
    private var listenedMs = 0L
    private var since = 0L

    fun connect(context: Context) {
        if (player != null) return
        app = context.applicationContext
        runCatching { player = PlaybackService.build(app).also { it.addListener(listener) } }
            .onFailure { Log.w("Nyao", "плеер не создан", it) }
    }

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            val was = _current.value
            val wasPlaying = _playing.value
            tick(player.isPlaying)
            _queue.value = (0 until player.mediaItemCount).mapNotNull { player.getMediaItemAt(it).track }
            _index.value = player.currentMediaItemIndex
            _current.value = player.currentMediaItem?.track
            _playing.value = player.playWhenReady && player.playbackState != Player.STATE_ENDED &&
                player.mediaItemCount > 0
            val changed = _current.value?.id != was?.id
            if (changed) {
                was?.let(::logPlay)
                listenedMs = 0
                topUp()
            }
            if (changed || _playing.value != wasPlaying ||
                events.contains(Player.EVENT_POSITION_DISCONTINUITY)) {
                Together.push()
                pushNow()
            }
            if (_playing.value && !wasPlaying) {
                // The session service shows the notification while playing; start it if it isn't running.
                runCatching { app.startService(Intent(app, PlaybackService::class.java)) }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            val p = player ?: return
            val t = p.currentMediaItem?.track ?: return
            val i = p.currentMediaItemIndex
            scope.launch {
                // Свой сервис трека недоступен — играем двойника с доступного.
                val twin = if (Repo.usable(t.source)) null else runCatching { Repo.playable(t) }.getOrNull()
                if (p.currentMediaItem?.track?.id != t.id) return@launch
                if (twin != null && twin.id != t.id) {
                    p.replaceMediaItem(i, item(twin)); p.prepare(); return@launch
                }
                PlaybackEvents.emit("«${t.title}» не включается")
                if (p.hasNextMediaItem()) { p.seekToNextMediaItem(); p.prepare() }
            }
        }
    }

    private val MediaItem.track get() = localConfiguration?.tag as? Track

    private fun item(t: Track) = MediaItem.Builder()
        .setMediaId(t.id)
        .setUri(Offline.uri(t))
        .setTag(t)
        .setMediaMetadata(
            MediaMetadata.Builder().setTitle(t.title).setArtist(t.artist).setAlbumTitle(t.album)
                .setArtworkUri(t.cover?.let(Uri::parse)).build()
        )
        .build()

    private fun tick(on: Boolean) {
        val now = SystemClock.elapsedRealtime()
        if (since > 0) listenedMs += now - since
        since = if (on) now else 0
    }

    /** A play counts after 30 s or half the track. */
    private fun logPlay(t: Track) {
        val ms = listenedMs
        if (ms < 30_000 && (t.duration <= 0 || ms < t.duration * 500L)) return
        if (!Repo.cloud.loggedIn) return
        scope.launch(Dispatchers.IO) { runCatching { Repo.cloud.logPlay(t, (ms / 1000).toInt()) } }
    }

    fun positionMs(): Long = runCatching { player?.currentPosition }.getOrNull() ?: 0L

    private fun start(p: ExoPlayer) {
        if (p.playbackState == Player.STATE_ENDED) p.seekToDefaultPosition()
        if (p.playbackState == Player.STATE_IDLE) p.prepare()
        p.play()
    }

    fun toggle() {
        val p = player ?: return
        if (p.playWhenReady && p.playbackState != Player.STATE_ENDED) p.pause() else start(p)
    }

    fun pauseIfPlaying() { player?.takeIf { it.playWhenReady }?.pause() }

    fun next() { player?.seekToNext() }

    /** В начале трека — предыдущий, дальше — перемотка в начало. */
    fun prev() { player?.seekToPrevious() }

    fun seekTo(ms: Long) { player?.seekTo(ms) }

    fun play(tracks: List<Track>, index: Int) = playList(tracks, index, "")

    fun playList(tracks: List<Track>, index: Int, label: String) = playListAt(tracks, index, label, 0, true)

    fun playListAt(tracks: List<Track>, index: Int, label: String, positionMs: Long, play: Boolean) {
        scope.launch { load(tracks, index, label, positionMs, play, false) }
    }

    private suspend fun load(tracks: List<Track>, index: Int, label: String, positionMs: Long, play: Boolean, radioMode: Boolean) {
        val p = player ?: return
        if (tracks.isEmpty()) return
        val i = index.coerceIn(0, tracks.lastIndex)
        // Стартовый трек — через его двойника, если свой сервис недоступен (скачанный играет как есть).
        val startTrack = tracks[i].takeIf { it.id in Offline.state.value.ids }
            ?: runCatching { Repo.playable(tracks[i]) }.getOrNull() ?: tracks[i]
        this.label = label
        radioOn = radioMode
        p.setMediaItems(tracks.mapIndexed { k, t -> item(if (k == i) startTrack else t) }, i, positionMs)
        p.prepare()
        if (play) start(p) else p.pause()
    }

    fun playAt(i: Int) {
        val p = player ?: return
        if (i !in 0 until p.mediaItemCount) return
        p.seekToDefaultPosition(i)
        start(p)
    }

    fun playNext(track: Track) {
        val p = player ?: return
        if (p.mediaItemCount == 0) return playList(listOf(track), 0, "")
        p.addMediaItem(p.currentMediaItemIndex + 1, item(track))
    }

    /** Включить трек из истории: встаёт следующим и сразу играет. */
    fun replay(track: Track) {
        val p = player ?: return
        if (p.mediaItemCount == 0) return playList(listOf(track), 0, "")
        val i = p.currentMediaItemIndex + 1
        p.addMediaItem(i, item(track))
        playAt(i)
    }

    /** В конец очереди (пополнение «Моей волны»). */
    fun append(tracks: List<Track>) { player?.addMediaItems(tracks.map(::item)) }

    fun move(from: Int, to: Int) {
        val p = player ?: return
        val n = p.mediaItemCount
        if (from in 0 until n && to in 0 until n && from != to) p.moveMediaItem(from, to)
    }

    fun removeAt(i: Int) {
        val p = player ?: return
        if (i in 0 until p.mediaItemCount) p.removeMediaItem(i)
    }

    /** Радио по треку: стартовая пачка, дальше добавка, когда очередь подходит к концу. */
    fun startRadio(track: Track) {
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { radio.start(track) } }
                .onSuccess { load(it, 0, "Радио: ${track.title}", 0, true, true) }
                .onFailure { PlaybackEvents.emit(it.message ?: "Радио не запустилось") }
        }
    }

    private fun topUp() {
        val p = player ?: return
        if (!radioOn || radioBusy || p.mediaItemCount - p.currentMediaItemIndex > 3) return
        radioBusy = true
        scope.launch {
            val more = runCatching { withContext(Dispatchers.IO) { radio.more(_queue.value.map { it.id }) } }
                .getOrDefault(emptyList())
            if (radioOn) p.addMediaItems(more.map(::item))
            radioBusy = false
        }
    }

    /** Продолжить здесь то, что играло на другом устройстве (его очередь, если пришла). */
    fun handoff(track: Track, positionSec: Double, queue: HandoffQueue?, label: String) {
        val q = queue?.takeIf { it.tracks.getOrNull(it.index)?.id == track.id }
        scope.launch {
            load(q?.tracks ?: listOf(track), q?.index ?: 0, label, (positionSec * 1000).toLong(), true, q?.mode == "radio")
            // The radio goes on from the same track here.
            if (q?.mode == "radio") runCatching { withContext(Dispatchers.IO) { radio.start(track) } }
        }
    }

    /**
     * Что играет — в облако (Connect, друзья). Без [force] толчки за секунду
     * сливаются в один.
     */
    fun pushNow(force: Boolean = false) {
        scope.launch(Dispatchers.Main) {
            if (!force && pushJob?.isActive == true) return@launch
            pushJob?.cancel()
            pushJob = scope.launch {
                if (!force) delay(1000)
                if (!Repo.cloud.loggedIn) return@launch
                val t = _current.value
                val q = HandoffQueue(_queue.value, _index.value, label, if (radioOn) "radio" else "list")
                val pos = positionMs() / 1000.0
                val on = _playing.value
                withContext(Dispatchers.IO) {
                    runCatching { Repo.cloud.pushNow(t, pos, on, q, Live.volume()) }
                }
            }
        }
    }
}
