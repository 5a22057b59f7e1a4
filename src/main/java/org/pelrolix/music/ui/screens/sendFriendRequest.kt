/*
 * Sends a friend request and reports the outcome both to the caller and to the user.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.UserCard
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.ui.AppModel

internal suspend fun sendFriendRequest(
    card: UserCard,
    onChange: (String) -> Unit,
    model: AppModel,
) {
    // The first parameter keeps its default; only the user id is passed.
    runCatching { Repo.cloud.requestFriend(id = card.id) }
        .onSuccess { result ->
            onChange(result)
            // The message depends only on whether the server result equals "friends"; any other
            // string reads as a sent request.
            model.message(
                if (result == "friends") "${card.display} теперь в друзьях"
                else "Заявка отправлена"
            )
            Friends.refreshAsync()
        }
        .onFailure { model.message(it.message ?: "Не получилось") }
}
