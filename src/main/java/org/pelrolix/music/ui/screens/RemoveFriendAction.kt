package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.PublicProfile
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.playback.PlaybackEvents

class RemoveFriendAction(
    private val onChanged: () -> Unit,
    private val profile: PublicProfile
) {
    suspend operator fun invoke() {
        // A failure is shown as a message. Friends refresh and onChanged (which reloads the
        // profile) still run after a failed removal.
        runCatching { Repo.cloud.removeFriend(profile.user.id) }.onFailure { PlaybackEvents.emit(it.message ?: "Не получилось") }
        Friends.refreshAsync()
        onChanged()
    }
}
