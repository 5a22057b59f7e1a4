package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.UserCard

/** Remove [card] from friends, toast errors, refresh the friend lists. */
internal suspend fun kotlinx.coroutines.CoroutineScope.friendsHubRemove(card: UserCard, model: org.pelrolix.music.ui.AppModel) {
    // Removal errors are toasted; the lists refresh whether or not it succeeded.
    runCatching { org.pelrolix.music.data.Repo.cloud.removeFriend(card.id) }.onFailure { model.message(it.message ?: "Не получилось") }
    org.pelrolix.music.playback.Friends.refresh()
}
