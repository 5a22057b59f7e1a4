/*
 * Joins the room named by an inbox item's code and reports success with the sender's name, or the
 * failure message.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.InboxItem
import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.AppModel

internal suspend fun joinInboxRoom(item: InboxItem, model: AppModel){
    runCatching { Together.join(item.code) }
        .onSuccess { model.message("Ты в комнате ${item.from.display}") }
        .onFailure { model.message(it.message ?: "Комната уже закрыта") }
}
