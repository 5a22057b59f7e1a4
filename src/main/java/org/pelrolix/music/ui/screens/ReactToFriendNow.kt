/*
 * Sends a reaction about the friend's now.track to the cloud and reports the outcome as a model
 * message.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.FriendNow
import org.pelrolix.music.data.PublicProfile
import org.pelrolix.music.data.Repo
import org.pelrolix.music.ui.AppModel

/**
 * Failures show their own message, or a fixed fallback when it is null.
 */
internal suspend fun reactToFriendNow(profile: PublicProfile, reaction: String, now: FriendNow, model: AppModel) {
    runCatching { Repo.cloud.reactToFriend(profile.user.id, reaction, now.track) }
        .onSuccess { model.message("Реакция отправлена $reaction") }
        .onFailure { model.message(it.message ?: "Не получилось") }
}
