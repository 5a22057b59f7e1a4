/*
 * Joins the room with the given code; any thrown error becomes a model message, with a fixed
 * fallback text when it has none.
 */
package org.pelrolix.music.ui

import org.pelrolix.music.playback.Together

internal class JoinRoomAction(
    private val code: String,
    private val model: AppModel,
) {
    suspend operator fun invoke() {
        try {
            Together.join(code)
        } catch (e: Throwable) {
            model.message(e.message ?: "Комната уже закрыта")
        }
    }
}
