package org.pelrolix.music.ui

import kotlinx.coroutines.delay

import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.PlaybackEvents
import org.pelrolix.music.playback.PlayerConnection

/**
 * Поллинг статуса сервиса: на включении maintenance ставим локальный плеер на паузу,
 * на выключении отправляем сообщение.
 */
suspend fun watchMaintenance() {
        var wasActive = false
        while (true) {
            // A null status leaves wasActive unchanged, so transitions are judged against the last
            // known state.
            val st = Repo.refreshStatus()
            if (st != null) {
                // Acts only on edges: pause once when maintenance starts, announce once when it
                // ends.
                if (st.maintenance.active && !wasActive) PlayerConnection.pauseIfPlaying()
                if (!st.maintenance.active && wasActive) PlaybackEvents.emit("Nyao снова работает")
                wasActive = st.maintenance.active
            }
            // Polls every two minutes regardless of result.
            delay(2 * 60_000L)
        }
    }
