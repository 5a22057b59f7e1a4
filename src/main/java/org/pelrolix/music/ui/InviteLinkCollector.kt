package org.pelrolix.music.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.UserCard
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.ui.screens.openInvite

/** Collects invite links relayed by [Friends]: a stranger's invite is put into [state]
 *  for confirmation; self and existing friends only get a message. Logged out, the
 *  invite screen is opened directly. */
internal suspend fun collectInviteLinks(model: AppModel, state: MutableState<Pair<String, UserCard?>?>) {
    // A null value means no invite is pending, and clearing the flow back to null marks the link
    // as taken.
    Friends.inviteLinks.collect {
        if (it == null) return@collect
        // The flow is reset before any work so the same link is not handled twice if it is emitted
        // again.
        Friends.inviteLinks.value = null
        if (!Repo.cloud.loggedIn) { openInvite(model, it); return@collect }
        runCatching { Repo.cloud.invitePreview(it) }
            .onSuccess { (card, relation) ->
                when (relation) {
                    "self" -> model.message("Это твоё приглашение")
                    "friends" -> { model.message("${card?.display ?: "Вы"} уже в друзьях")
                        // When the card is missing, only the message is shown and no page is
                        // opened.
                        if (card != null) model.go(Route.UserPage(card.id)) }
                    else -> { state.value = it to card } // confirm card
                }
            }
            .onFailure { model.message(it.message ?: "Приглашение не открылось") }
    }
}
