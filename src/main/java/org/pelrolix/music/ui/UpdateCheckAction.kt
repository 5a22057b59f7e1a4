package org.pelrolix.music.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import org.pelrolix.music.BuildConfig
import org.pelrolix.music.data.UpdateInfo
import org.pelrolix.music.data.Updates
import org.pelrolix.music.playback.PlaybackEvents

/** Фоновая проверка обновления при запуске: обязательное обновление попадает в requiredUpdate,
 *  о доступном — мягкое уведомление. Ошибки проверки игнорируем. */
internal class UpdateCheckAction(
    private val requiredUpdate: MutableState<UpdateInfo?>,
) {
    suspend operator fun invoke() {
        // Waits three seconds first, so the check starts only after startup has had time to
        // settle.
        delay(3000)
        // Any failure of the check, thrown or null, ends the action silently.
        val info = runCatching { Updates.check(BuildConfig.VERSION_CODE) }.getOrNull() ?: return
        // A required update takes precedence; the soft notice is shown only when it is not
        // required.
        if (info.required) requiredUpdate.value = info
        else if (info.available) {
            PlaybackEvents.emit("Доступна Nyao Music ${info.label} — обновить можно в Настройках")
        }
    }
}
