package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState

/** Build the shared mix with this listener and play it; clears the loading flag afterwards. */
internal suspend fun kotlinx.coroutines.CoroutineScope.duoCardMix(profile: org.pelrolix.music.data.PublicProfile, model: org.pelrolix.music.ui.AppModel, loading: MutableState<Boolean>) {
    // An empty mix shows a hint instead of playing; otherwise playback starts at index 0 under the
    // returned title.
    runCatching { org.pelrolix.music.data.Repo.cloud.duoMix(profile.user.id) }
        .onSuccess { (title, list) ->
            if (list.isEmpty()) model.message("Пока не из чего собрать микс — послушайте ещё")
            else org.pelrolix.music.playback.PlayerConnection.playList(list, 0, title)
        }
        .onFailure { model.message(it.message ?: "Не получилось") }
    // Runs after success, an empty mix or a failure, so the flag is cleared in each case.
    loading.value = false
}
