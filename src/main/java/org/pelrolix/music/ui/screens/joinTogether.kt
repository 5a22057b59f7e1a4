/*
 * Joins a Together room by the banner's code and opens the Together route; on failure it shows the
 * error text, or a fixed fallback when the error has none.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.playback.SocialBanner
import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

internal suspend fun joinTogether(
    banner: SocialBanner,
    model: AppModel,
) {
    runCatching { Together.join(banner.code) }
        .onSuccess { model.go(Route.Together) }
        .onFailure { model.message(it.message ?: "Комната уже закрыта") }
}
