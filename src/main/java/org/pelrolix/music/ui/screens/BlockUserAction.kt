package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.PublicProfile
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.ui.AppModel

class BlockUserAction(
    private val onChanged: () -> Unit,
    private val profile: PublicProfile,
    private val model: AppModel
) {
    suspend fun invoke() {
        val blocked = runCatching { Repo.cloud.block(profile.user.id) }
        // The confirmation appears only on success, a failure's message otherwise. The refresh and
        // onChanged (which reloads the profile) still run after a failed block.
        if (blocked.isSuccess) {
            model.message("Пользователь заблокирован")
        } else model.message(blocked.exceptionOrNull()?.message ?: "Не получилось")
        Friends.refreshAsync()
        onChanged()
    }
}
