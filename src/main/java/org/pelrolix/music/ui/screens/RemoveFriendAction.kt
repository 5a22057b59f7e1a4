package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.PublicProfile
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Friends

class RemoveFriendAction(
    private val onChanged: () -> Unit,
    private val profile: PublicProfile
) {
    suspend operator fun invoke() {
        // Failures are swallowed. Friends refresh and onChanged still run after a failed removal.
        runCatching { Repo.cloud.removeFriend(profile.user.id) }
        Friends.refreshAsync()
        onChanged()
    }
}
