/*
 * Invites a profile's user into the Together room, creating a room first when none is open, and
 * reports the result as a model message.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.PublicProfile
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.AppModel

internal suspend fun inviteFriend(profile: PublicProfile, model: AppModel) {
    runCatching {
        if (Together.room.value == null) Together.create()
        Repo.cloud.inviteToRoom(profile.user.id)
    }.onSuccess { model.message("${profile.user.display} получит приглашение в комнату") }
        .onFailure { model.message(it.message ?: "Не получилось") }
}
