/*
 * Holds the app's settings in one immutable data class whose constructor defaults fill in any
 * value not given, such as ten zero equalizer gains. Every field is a val, so changing a setting
 * means building a new instance, for example with copy.
 */
package org.pelrolix.music.data

/** App settings; anything not set falls back to the defaults below. */
data class Settings(
    val ytmShare: Int = 30,
    val waveFresh: Int = 60,
    val diversity: String = "any",
    val mood: String? = null,
    val onboarded: Boolean = false,
    val layout: String? = null,        // "wave" selects the wave layout
    val splitLiked: Boolean = false,
    val waveTab: Boolean = false,
    val eqOn: Boolean = false,
    val eqPreset: String = "flat",
    val eqGains: List<Int> = List(10) { 0 },
    val normalize: Boolean = false,
    val fade: Int = 0,
    val continueSimilar: Boolean = true,
    val searchPlay: String = "similar",
    // Appearance.
    val accent: String = "lavender",
    val theme: String = "expressive",
    val buttons: String = "cookie",
    val grid: String = "carousels",
    val covers: String = "rounded",
    val navLabels: Boolean = true,
) {
    // Computed on each read rather than stored. It is true only for an exact, case-sensitive
    // "wave", so the default null or a value like "Wave" gives false.
    val isWaveLayout: Boolean get() = layout == "wave"
}
