/*
 * Keeps a shared listening room in step: the host sends its current track, position and play flag
 * to the cloud, and guests apply what arrives. The room flow is set by refresh, create, join and
 * room events, and cleared by leave, a room-closed event or a 403 on push. Each of refresh, create
 * and join also starts a heartbeat that re-sends host state while playing.
 */
package org.pelrolix.music.playback

import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import org.pelrolix.music.data.ApiException
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Room
import org.pelrolix.music.data.RoomState
import org.pelrolix.music.data.Track

/**
 * «Вместе» — host shares (track id + position), guests apply.
 * A heartbeat checks every 5 s and re-pushes the state while the host is playing.
 */
object Together {
    /**
     * SupervisorJob keeps one failing child, such as an event handler, from cancelling the
     * heartbeat or other launched work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    internal val _room = MutableStateFlow<Room?>(null)
    val room: StateFlow<Room?> = _room

    /** (emoji to sender name) pairs from live reactions. */
    private val _reactions = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 16)
    val reactions: SharedFlow<Pair<String, String>> = _reactions

    val REACTIONS = listOf("🔥", "❤️", "😂", "😮", "👏", "🎶")

    /**
     * The host track id this guest last loaded or found unplayable; when incoming state carries
     * the same id, applyState only corrects position and play flag instead of reloading.
     */
    private var hostTrackId: String? = null
    private var beat: Job? = null
    /**
     * Wall-clock time of the last push, which the heartbeat compares against.
     */
    private var lastBeat = 0L
    /**
     * Set while applyState resolves a new track, so any state arriving meanwhile is dropped rather
     * than starting a second load.
     */
    private var busy = false

    const val JOIN_BASE = "https://api.together.example/join/"

    fun parseCode(input: String): String? {
        // The trailing \b means "join/ABCDEFG" does not match here, so the whole input falls back
        // to stripping.
        val m = Regex("join/([A-Za-z0-9]{6})\\b").find(input)
        // "…/join/ab12cd" yields "AB12CD"; without a link, "ab-12 cd" is stripped to "AB12CD"; any
        // result not exactly six characters gives null.
        val code = (m?.groupValues?.get(1) ?: input.replace(Regex("[^A-Za-z0-9]"), "")).uppercase()
        return if (Regex("^[A-Z0-9]{6}$").matches(code)) code else null
    }

    suspend fun refresh() {
        // A failed request (network down, a timeout) keeps the room as it was.
        val r = runCatching { withContext(Dispatchers.IO) { Repo.cloud.roomCurrent() } }.getOrElse { return }
        // A different or missing room forgets the loaded host track so the next state forces a
        // reload.
        if (r?.code != _room.value?.code) hostTrackId = null
        _room.value = r
        if (r != null && !r.isHost) applyState(r.state)
        startBeat()
    }

    suspend fun create(): Room {
        val r = withContext(Dispatchers.IO) { Repo.cloud.roomCreate() }
        _room.value = r; hostTrackId = null
        // Sends immediately so a fresh room has state at once.
        push(true); startBeat(); return r
    }

    @Throws(ApiException::class)
    suspend fun join(input: String?): Room {
        val code = input?.let(::parseCode)
            ?: throw ApiException("Код комнаты — 6 букв и цифр")
        val r = withContext(Dispatchers.IO) { Repo.cloud.roomJoin(code) }
        _room.value = r; hostTrackId = null
        if (!r.isHost) applyState(r.state)
        startBeat(); return r
    }

    /** silent=true suppresses the leave message. */
    fun leave(silent: Boolean = false) {
        val r = _room.value ?: return
        _room.value = null; hostTrackId = null
        scope.launch(Dispatchers.IO) { Repo.cloud.roomLeave(r.code) }
        if (!silent) PlaybackEvents.emit(if (r.isHost) "Комната закрыта" else "Ты вышел из комнаты")
    }

    /** Sends a live emoji reaction; a failure is reported as a playback event. */
    fun react(emoji: String) {
        val r  = _room.value ?: return
        scope.launch(Dispatchers.IO) {
            runCatching { Repo.cloud.roomReact(r.code, emoji) }
                .onFailure { PlaybackEvents.emit(it.message ?: "Не получилось") }
        }
    }

    fun push(now: Boolean = false) {
        val r = _room.value ?: return
        if (!r.isHost) return
        scope.launch {
            // Unless now is set, player state is read 300 ms after the call rather than at it.
            if (!now) delay(300)
            // Stamped before sending, so a failed push still resets the heartbeat timer.
            lastBeat = System.currentTimeMillis()
            val cur = PlayerConnection.current.value
            val pos = PlayerConnection.positionMs() / 1000.0
            val playing = PlayerConnection.playing.value
            withContext(Dispatchers.IO) {
                // Only a 403 clears the room locally; other failures are ignored and the heartbeat
                // retries later.
                runCatching { Repo.cloud.roomState(r.code, cur, pos, playing) }
                    .onFailure { err ->
                        if (err is ApiException && err.code == 403) _room.value = null
                    }
            }
        }
    }

    private fun startBeat() {
        if (beat?.isActive == true) return
        beat = scope.launch {
            while (true) {
                delay(5000)
                // The loop ends once the room is cleared; a later refresh, create or join starts a
                // new one.
                val r = _room.value ?: break
                // With a 5 s tick and a 15 s threshold, an idle playing host re-sends roughly
                // every 15–20 s.
                if (r.isHost && PlayerConnection.playing.value &&
                    System.currentTimeMillis() - lastBeat > 15000) push(true)
            }
        }
    }

    /** Handles a pushed room event: a full room snapshot or a room-closed notice. */
    fun onEvent(e: JSONObject) {
        scope.launch {
            when (e.optString("type")) {
                "room-closed" -> if (_room.value?.code == e.optString("code")) {
                    _room.value = null
                    PlaybackEvents.emit("Хост закрыл комнату")
                }
                "room" -> {
                    val cur = _room.value ?: return@launch
                    // The event is parsed with the current isHost flag.
                    val next = Repo.cloud.parseRoom(e.optJSONObject("room"), cur.isHost)
                        ?: return@launch
                    // Snapshots for another room are ignored.
                    if (next.code != cur.code) return@launch
                    _room.value = next
                    // announce who joined or left
                    e.optString("joined").takeIf { it.isNotBlank() }?.let {
                        PlaybackEvents.emit("$it в комнате")
                    }
                    e.optString("left").takeIf { it.isNotBlank() }?.let {
                        PlaybackEvents.emit("$it вышел")
                    }
                    if (!next.isHost) applyState(next.state)
                }
            }
        }
    }

    /** Emits a received reaction regardless of who sent it. */
    fun onReact(e: JSONObject) {
        // tryEmit never suspends; once the buffer of 16 is full, further reactions are dropped.
        _reactions.tryEmit(e.optString("emoji") to e.optString("name"))
    }

    private suspend fun applyState(st: RoomState?) {
        if (busy) return
        val cur = _room.value ?: return
        if (cur.isHost) return
        val ht = st?.track
        // No host track means the guest pauses.
        if (st == null || ht == null) { PlayerConnection.pauseIfPlaying(); return }
        if (hostTrackId == ht.id) {
            // Drift under 4 s is tolerated: host at 60.0 s, guest at 63.5 s gives no seek; guest
            // at 65 s seeks to 60000 ms.
            if (abs(PlayerConnection.positionMs() / 1000.0 - st.positionSec) > 4) {
                PlayerConnection.seekTo((st.positionSec * 1000).toLong())
            }
            if (st.playing != PlayerConnection.playing.value) PlayerConnection.toggle()
            return
        }

        busy = true
        val anchor = System.currentTimeMillis()
        try {
            val pl = Repo.playable(ht)
            // Recorded even when unplayable, so the same track does not repeat the message on
            // every state.
            hostTrackId = ht.id
            if (pl == null) {
                PlayerConnection.pauseIfPlaying()
                PlaybackEvents.emit("«${ht.title}» нет в твоих сервисах — ждём следующий трек")
                return
            }
            // Time spent in Repo.playable is added when the host is playing: position 30 s plus a
            // 1.2 s lookup starts at 31.2 s.
            val target = st.positionSec + if (st.playing) (System.currentTimeMillis() - anchor) / 1000.0 else 0.0
            PlayerConnection.playListAt(listOf(pl), 0,
                "Вместе с ${cur.hostName}", (target * 1000).toLong(), st.playing)
        } finally {
            // Clears busy on the early return and on exceptions alike.
            busy = false
        }
    }
}
