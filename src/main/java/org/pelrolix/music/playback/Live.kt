/*
 * Live polls the backend for events in a coroutine that runs only while at least one holder key is
 * registered, moving a cursor forward with each batch and republishing every event on a shared
 * flow. hold stores the application context and starts the loop when no job is active. release
 * cancels the loop once the last holder is gone. Events of type cmd run on the main thread through
 * command, which drives PlayerConnection and Together and then pushes player state. Social, react
 * and room events are forwarded to Friends and Together.
 */
package org.pelrolix.music.playback

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject
import org.pelrolix.music.data.ApiException
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.obj
import org.pelrolix.music.data.objects

/**
 * Живые события с бэкенда. Опрос идёт, пока есть хотя бы один владелец
 * (см. [hold]/[release]); все полученные события уходят в [events].
 */
object Live {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * With 64 slots of extra buffer, tryEmit never suspends. When the buffer is full because
     * subscribers are slow, it returns false and the event is lost to them.
     */
    private val _events = MutableSharedFlow<JSONObject>(extraBufferCapacity = 64)
    val events: SharedFlow<JSONObject> = _events

    // Владельцы цикла событий; «ui» означает, что экран виден.
    private val holders = HashSet<String>()
    private var job: Job? = null
    /**
     * Cursor passed to events and replaced by the value each batch returns. It is reset to 0 while
     * logged out.
     */
    private var cursor = 0L

    fun hold(context: Context, who: String) {
        synchronized(this) {
            app = context.applicationContext
            holders.add(who)
            // The check covers both a null job and a finished or cancelled one, so repeated holds
            // never start a second loop.
            if (job?.isActive != true) job = scope.launch { loop() }
        }
    }

    fun release(who: String) {
        synchronized(this) {
            holders.remove(who)
            // Keys live in a set, so two holds with the same key are undone by a single release.
            if (holders.isEmpty()) {
                job?.cancel()
                job = null
            }
        }
    }

    val uiVisible: Boolean get() = synchronized(this) { holders.contains("ui") }

    private suspend fun loop() {
        var fails = 0
        // The loop is stopped by the CancellationException raised at delay or withContext after
        // release cancels job.
        while (scope.isActive) {
            if (!Repo.cloud.loggedIn) {
                cursor = 0L
                // While logged out, login is rechecked every 10 seconds.
                delay(10_000)
                continue
            }
            try {
                val (next, batch) = Repo.cloud.events(cursor)
                cursor = next
                // A successful fetch resets the backoff.
                fails = 0
                for (e in batch) {
                    // Команды с других устройств исполняются на главном потоке
                    runCatching {
                        if (e.optString("type") == "cmd") withContext(Dispatchers.Main) { command(e) }
                    }
                    _events.tryEmit(e)
                    when (e.optString("type")) {
                        "social" -> withContext(Dispatchers.Main) {
                            runCatching { Friends.onEvent(e) }
                        }
                        "react" -> Together.onReact(e)
                        "room", "room-closed" -> runCatching { Together.onEvent(e) }
                    }
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                fails++
                // 426 — долгая пауза вместо обычного нарастающего отката
                val upgradeRequired = e is ApiException && e.code == 426
                // Backoff grows by 2 s per failure: 1 failure gives 2 s, 5 gives 10 s, and 15 or
                // more are capped at 30 s. HTTP 426 waits 10 minutes.
                delay(if (upgradeRequired) 600_000L else minOf(30_000L, 2_000L * fails))
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private lateinit var app: Context

    /** 0..1 громкость устройства. */
    fun volume(): Double? = runCatching {
        val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble() /
            am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }.getOrNull()

    private fun setVolume(v: Double) {
        runCatching {
            val am = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                (v * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).toInt(),
                0,
            )
        }
    }

    // Команда пришла от другого устройства
    private fun command(e: JSONObject) {
        val args = e.optJSONObject("args") ?: JSONObject()
        // The sender device name, or fallback text, is shown in the playlist title and the notice.
        val from = obj(e, "from")?.optString("device").orEmpty().ifBlank { "другого устройства" }
        when (e.optString("cmd")) {
            "toggle" -> PlayerConnection.toggle()
            "play" -> if (!PlayerConnection.playing.value) PlayerConnection.toggle()
            "pause" -> PlayerConnection.pauseIfPlaying()
            "next" -> PlayerConnection.next()
            "prev" -> PlayerConnection.prev()
            "seek" -> PlayerConnection.seekTo((args.optDouble("position", 0.0) * 1000).toLong())
            "volume" -> setVolume(args.optDouble("volume", 0.5))
            "like" -> PlayerConnection.current.value?.let { t ->
                scope.launch { runCatching { Repo.like(t, !Repo.liked.value.contains(t.id)) } }
            }
            "playTracks" -> {
                val tracks = objects(args.optJSONArray("tracks"))
                    .mapNotNull { Repo.cloud.parseTrack(it) }
                // Гость комнаты совместного прослушивания сначала выходит из неё
                if (tracks.isNotEmpty()) {
                    // Only a guest leaves. A host, or no room at all, plays without leaving.
                    if (Together.room.value?.isHost == false) Together.leave(true)
                    PlayerConnection.playListAt(
                        tracks, args.optInt("index"),
                        args.optString("title").ifBlank { "С «$from»" },
                        (args.optDouble("position", 0.0) * 1000).toLong(),
                        args.optBoolean("play", true),
                    )
                    PlaybackEvents.emit(
                        "Музыка перенесена с «$from»",
                    )
                }
            }
        }
        // Через полсекунды отправляем текущее состояние плеера
        scope.launch {
            // The delay gives the player time to apply the command before its state is pushed.
            delay(500)
            PlayerConnection.pushNow(true)
        }
    }
}
