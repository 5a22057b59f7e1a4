package org.pelrolix.music.ui.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Settings
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.components.rememberCoverPalette

/**
 * Собирает акцентную палитру (пресет или цвета обложки текущего трека)
 * и внешний вид из настроек и публикует их в глобальные Accent и Look.
 */
@Composable
fun AccentSync() {
    val settings by Repo.prefs.settings.collectAsState()
    val track by PlayerConnection.current.collectAsState()

    val followCover = settings.accent == "cover"
    val cover = if (followCover) track?.cover else null
    // The cover is null unless following the cover, and its result is then unused because target
    // picks a preset.
    val palette = rememberCoverPalette(cover, false)

    val target = when {
        !followCover -> AccentPalette.preset(settings.accent)
        // Cover mode with no cover on the current track falls back to preset("cover"), which is
        // Lavender.
        track?.cover == null -> AccentPalette.preset(settings.accent)
        else -> AccentPalette(
            accent = palette.accent,
            onAccent = palette.onAccent,
            container = palette.container,
            onContainer = palette.onContainer,
            hero = palette.container,
            tonal = palette.surface,
        )
    }

    // Плавно перетекаем между пресетами/обложками — не мигаем, а перетекаем.
    val d = tween<Color>(450)
    val accent by animateColorAsState(target.accent, d, label = "acc-a")
    val onAccent by animateColorAsState(target.onAccent, d, label = "acc-onA")
    val container by animateColorAsState(target.container, d, label = "acc-c")
    val onContainer by animateColorAsState(target.onContainer, d, label = "acc-onC")
    val hero by animateColorAsState(target.hero, d, label = "acc-hero")
    val tonal by animateColorAsState(target.tonal, d, label = "acc-tonal")

    // Rebuilt on every recomposition while the tweens run, so Accent.palette follows each
    // intermediate frame of the 450 ms blend.
    val animated = AccentPalette(accent, onAccent, container, onContainer, hero, tonal)
    val look = UiLook(settings.theme, settings.buttons, settings.grid, settings.covers, settings.navLabels)

    // Публикуем в глобальное состояние вне дерева Compose — но только
    // если значение реально изменилось.
    SideEffect {
        if (Accent.palette != animated) Accent.palette = animated
        if (Look.current != look) Look.current = look
    }
}

/**
 * Мгновенная публикация внешнего вида и пресетной палитры без Compose.
 */
fun applyLookNow(settings: Settings) {
    Look.current = UiLook(settings.theme, settings.buttons, settings.grid, settings.covers, settings.navLabels)
    // Cover mode is left untouched here. Its colors are published only by AccentSync, which needs
    // the current track's cover.
    if (settings.accent != "cover") Accent.palette = AccentPalette.preset(settings.accent)
}
