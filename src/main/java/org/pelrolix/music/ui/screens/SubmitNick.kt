/*
 * Saves the nick to the cloud profile, keeps the returned profile in Friends and greets the user,
 * or writes the failure into error.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.ui.AppModel

internal suspend fun submitNick(nick : MutableState<String>, model: AppModel, onDone: () -> Unit,
                                error : MutableState<String?>, saving: MutableState<Boolean>) {
    runCatching {
        Repo.cloud.updateProfile(JSONObject().put("nick", nick.value))
    }.onSuccess {
        Friends.setProfile(it)
        model.message("Привет, @${it.nick}!")
        onDone()
    }.onFailure { error.value = it.message }
    // Reset after either outcome, success or failure.
    saving.value = false
}
