/*
 * Shares a track with a friend via the cloud repository and reports the outcome through the app
 * model.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.AppModel

/** Send [track] with the picked emoji to [friend], toast the result. */
internal suspend fun kotlinx.coroutines.CoroutineScope.friendPickerShare(friend: org.pelrolix.music.data.Friend, track: Track, emoji: MutableState<String>, model: AppModel) {
    // emoji.value is read only when the send starts; errors are caught and toasted, with a fixed
    // fallback text when the exception has no message.
    runCatching { org.pelrolix.music.data.Repo.cloud.shareTrack(friend.user.id, track, emoji.value) }
        .onSuccess { model.message("Отправлено ${friend.user.display}") }
        .onFailure { model.message(it.message ?: "Не получилось") }
}
