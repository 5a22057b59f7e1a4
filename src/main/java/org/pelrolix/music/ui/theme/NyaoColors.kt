package org.pelrolix.music.ui.theme

import androidx.compose.ui.graphics.Color

/** App colors: theme-driven neutrals, accent roles, and fixed brand accents. */
object NyaoColors {
    // Base neutrals — per the active theme.
    val bg: Color get() = Look.base.bg
    /**
     * These are getters, so every read reflects the current theme.
     */
    val s1: Color get() = Look.base.s1
    val s2: Color get() = Look.base.s2
    val s3: Color get() = Look.base.s3

    // Accent roles — track the selected accent swatch; the mono theme uses fixed neutrals.
    val tonal: Color get() = if (Look.current.mono) Color(0xFF222225) else Accent.palette.tonal
    /**
     * Unlike tonal, primary and hero, these two ignore mono and always follow the accent swatch.
     */
    val lavender: Color get() = Accent.palette.accent
    val onLavender: Color get() = Accent.palette.onAccent
    /**
     * Keep primary and onPrimary switching together so text stays readable on its container in
     * both modes.
     */
    val primary: Color get() = if (Look.current.mono) Color(0xFFF2F2F3) else Accent.palette.container
    val onPrimary: Color get() = if (Look.current.mono) Color(0xFF0B0B0C) else Accent.palette.onContainer
    val hero: Color get() = if (Look.current.mono) Color(0xFF1C1C1E) else Accent.palette.hero

    val text: Color get() = Look.base.text
    val muted: Color get() = Look.base.muted
    val outline: Color get() = Look.base.outline

    // Theme-invariant brand accents.
    val Ya = Color(0xFFFFD60A)
    /**
     * Fixed colors stay the same whatever the theme or accent.
     */
    val Yt = Color(0xFFFF6A5C)
    val YtBadge = Color(0xFFE5281F)
    val Sc = Color(0xFFFF5500)
    val Vk = Color(0xFF0077FF)
    val Ink = Color(0xFF13111C)
}
