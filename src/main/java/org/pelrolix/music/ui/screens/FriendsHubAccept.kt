package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.UserCard

/** Accept the incoming [card] request, toast errors, refresh the lists. */
internal suspend fun kotlinx.coroutines.CoroutineScope.friendsHubAccept(card: UserCard, model: org.pelrolix.music.ui.AppModel) {
    // Errors are toasted but do not stop the refresh, which runs after either outcome.
    runCatching { org.pelrolix.music.data.Repo.cloud.acceptFriend(card.id) }.onFailure { model.message(it.message ?: "Не получилось") }
    org.pelrolix.music.playback.Friends.refresh()
}
