/*
 * Joins the room named by the entered code and tells the user the outcome through an AppModel
 * message.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.AppModel

suspend fun joinRoom(model: AppModel, code: MutableState<String>) {
    runCatching { Together.join(code.value) }
        .onSuccess {
            // The wording depends on whether the joined room is the user's own or another host's.
            model.message(
                if (it.isHost) "Это твоя комната"
                else "Ты слушаешь вместе с ${it.hostName}",
            )
        }
        .onFailure { model.message(it.message ?: "Не получилось") }
}
