/*
 * Creates a listening room through Together and shows success, or the failure's message, through
 * AppModel.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.AppModel

suspend fun createRoom(model: AppModel) {
    runCatching { Together.create() }
        .onSuccess { model.message("Комната создана — поделись кодом") }
        .onFailure { model.message(it.message ?: "Не получилось") }
}
