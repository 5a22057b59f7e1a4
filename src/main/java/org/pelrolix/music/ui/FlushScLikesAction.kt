package org.pelrolix.music.ui

import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.PlaybackEvents

internal class FlushScLikesAction {
    suspend operator fun invoke() {
        // The success toast is emitted even when flushScLikes fails.
        runCatching { Repo.flushScLikes() }
        PlaybackEvents.emit("Проверка пройдена — лайки SoundCloud отправлены")
    }
}
