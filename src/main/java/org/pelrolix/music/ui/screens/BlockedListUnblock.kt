package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.UserCard

/** Unblock the user and bump a refresh tick so the list reloads. */
internal suspend fun kotlinx.coroutines.CoroutineScope.blockedListUnblock(card: UserCard, tick: androidx.compose.runtime.MutableState<Int>) {
    // Unblock errors are swallowed; the tick still increments, so the list reloads either way.
    runCatching { org.pelrolix.music.data.Repo.cloud.unblock(card.id) }
    tick.value++
}
