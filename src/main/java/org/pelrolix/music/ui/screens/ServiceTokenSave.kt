package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.pelrolix.music.data.Repo
import org.pelrolix.music.ui.AppModel

internal suspend fun serviceTokenSave(
    isYa: Boolean,
    isSc: Boolean,
    model: AppModel,
    value: MutableState<String>,
    manual: MutableState<Boolean>,
    isVk: Boolean = false
) {
    // isYa wins over isSc, isSc over isVk; with all false the value goes to setYtCookie.
    if (isYa) {
        Repo.setYandexToken(value.value)
    } else if (isSc) {
        Repo.setScToken(value.value)
    } else if (isVk) {
        Repo.vk.token = value.value
    } else {
        Repo.setYtCookie(value.value)
    }
    // Cleared only after the setter returns, so a thrown error keeps the entered text.
    value.value = ""
    manual.value = false
    model.accountsChanged()
    model.message("Сохранено")
}
