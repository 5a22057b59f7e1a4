package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.UserCard

/** Remove [card] from friends and refresh the friend lists. */
internal suspend fun kotlinx.coroutines.CoroutineScope.friendsHubRemove(card: UserCard) {
    // Removal errors are ignored; the lists refresh whether or not it succeeded.
    runCatching { org.pelrolix.music.data.Repo.cloud.removeFriend(card.id) }
    org.pelrolix.music.playback.Friends.refresh()
}
