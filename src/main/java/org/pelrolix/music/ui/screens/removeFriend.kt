/*
 * Removes a friend in the cloud; only on success does it reset the card status to "none" and
 * refresh friends, and failures are ignored.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.UserCard
import org.pelrolix.music.playback.Friends

internal suspend fun removeFriend(
    card: UserCard,
    onChange: (String) -> Unit,
) {
    runCatching { Repo.cloud.removeFriend(card.id) }
        .onSuccess {
            onChange("none")
            Friends.refreshAsync()
        }
}
