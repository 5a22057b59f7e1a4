package org.pelrolix.music.ui.theme

/** The full UI "look" — shape/behavior choices that move together. */
data class UiLook(
    /** expressive · mono · glass — the base palette. */
    val theme: String = "expressive",
    /** cookie · circle · square — play + small buttons. */
    val buttons: String = "cookie",
    /** carousels · tiles. */
    val grid: String = "carousels",
    /** rounded · square · cookie — cover art shape. */
    val covers: String = "rounded",
    val navLabels: Boolean = true,
) {
    /** True for the mono theme. */
    val mono get() = theme == "mono"

    /** True for the glass theme. */
    val glass get() = theme == "glass"

    /**
     * Keys are compared as plain strings here and in the shape helpers, so renaming one breaks
     * matching silently. An unknown key falls back to the default branch. preset("x") returns
     * theme "expressive", not "x".
     */
    companion object {
        /** Base palette looks as (key, label) pairs. */
        val themes = listOf("expressive" to "Expressive", "mono" to "Mono", "glass" to "Glass")

        /** Preset look for a theme; unknown themes get the expressive defaults. */
        fun preset(theme: String) = when (theme) {
            "mono" -> UiLook(theme = "mono", buttons = "circle", grid = "carousels", covers = "rounded", navLabels = false)
            "glass" -> UiLook(theme = "glass", buttons = "circle", grid = "tiles", covers = "rounded", navLabels = true)
            else -> UiLook()
        }
    }
}
