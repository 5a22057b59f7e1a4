package org.pelrolix.music.ui

import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.PlaybackEvents

internal class FlushScLikesAction {
    suspend operator fun invoke() {
        // The success toast only when flushScLikes went through; a failure shows its own message.
        runCatching { Repo.flushScLikes() }
            .onSuccess { PlaybackEvents.emit("Проверка пройдена — лайки SoundCloud отправлены") }
            .onFailure { PlaybackEvents.emit(it.message ?: "Не получилось") }
    }
}
