/*
 * Bundles six related accent colors into one value and defines four fixed presets, which preset
 * looks up by string id. Because it is a data class, two palettes compare equal when all six
 * colors match.
 */
package org.pelrolix.music.ui.theme

import androidx.compose.ui.graphics.Color

data class AccentPalette(
    val accent: Color,
    val onAccent: Color,
    val container: Color,
    val onContainer: Color,
    val hero: Color,
    val tonal: Color,
) {
    companion object {
        /**
         * Each preset passes its colors by position in declaration order: accent, onAccent,
         * container, onContainer, hero, tonal.
         */
        val Lavender = AccentPalette(
            Color(0xFFCBB8FF), Color(0xFF21005D),
            Color(0xFF4F378B), Color(0xFFEADDFF),
            Color(0xFF3E2F7A), Color(0xFF2B2638),
        )
        val Coral = AccentPalette(
            Color(0xFFFFB4A8), Color(0xFF561E16),
            Color(0xFF73342A), Color(0xFFFFDAD4),
            Color(0xFF6B2A20), Color(0xFF3A2522),
        )
        val Mint = AccentPalette(
            Color(0xFF83D5BC), Color(0xFF00382C),
            Color(0xFF005141), Color(0xFFA0F2D8),
            Color(0xFF0F4A3C), Color(0xFF1F2E29),
        )
        val Sun = AccentPalette(
            Color(0xFFF0CC2E), Color(0xFF3A3000),
            Color(0xFF544600), Color(0xFFFFE16D),
            Color(0xFF4A3D00), Color(0xFF2F2B1C),
        )

        /**
         * Matching is exact and case-sensitive, so any other id, such as "cover" or "Coral", falls
         * back to Lavender.
         */
        fun preset(id: String): AccentPalette = when (id) {
            "coral" -> Coral
            "mint" -> Mint
            "sun" -> Sun
            else -> Lavender
        }
    }
}
