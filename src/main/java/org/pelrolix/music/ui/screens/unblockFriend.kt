/*
 * Unblocks the user in the cloud and, only on success, resets the card status to "none".
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.UserCard

internal suspend fun unblockFriend(
    card: UserCard,
    onChange: (String) -> Unit,
) {
    runCatching { Repo.cloud.unblock(card.id) }
        .onSuccess { onChange("none") }
}
