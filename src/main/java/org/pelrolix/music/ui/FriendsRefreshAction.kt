package org.pelrolix.music.ui

import androidx.compose.runtime.State
import org.pelrolix.music.data.CloudUser
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.playback.NyaoPush

internal class FriendsRefreshAction(
    private val cloudUser: State<CloudUser?>,
) {
    suspend operator fun invoke() {
        // Без облачного аккаунта ничего не делаем.
        if (cloudUser.value == null) return
        // Refresh failures are ignored, so push registration still runs.
        runCatching { Friends.refresh() }
        // Регистрация push — независимо от результата refresh.
        NyaoPush.register()
        // Отложенный инвайт передаём в inviteLinks.
        Friends.pendingInvite?.let {
            // Cleared before publishing, so the invite is handed to inviteLinks once.
            Friends.pendingInvite = null
            Friends.inviteLinks.value = it
        }
    }
}
