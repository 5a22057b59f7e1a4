/*
 * Accepts a friend request in the cloud; only on success does it mark the card "friends" and
 * refresh the friend list, and failures stay silent.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.UserCard
import org.pelrolix.music.playback.Friends

internal suspend fun acceptFriend(
    card: UserCard,
    onChange: (String) -> Unit,
) {
    runCatching { Repo.cloud.acceptFriend(card.id) }
        .onSuccess {
            onChange("friends")
            Friends.refreshAsync()
        }
}
