package org.pelrolix.music.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Process-wide active look. Composables read the fields directly (e.g. `Look.current.buttons`) so a change recomposes them. */
object Look {
    /**
     * Replace the whole UiLook to change it; only assigning this property notifies Compose, so
     * readers recompose.
     */
    var current: UiLook by mutableStateOf(UiLook())

    /** Base neutral palette for the active theme. */
    val base: BasePalette get() = BasePalette.of(current.theme)
}
