/*
 * Bundles ten base background, surface, text and outline colors into one value and defines three
 * fixed variants, which of selects by theme string.
 */
package org.pelrolix.music.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Базовая основа: expressive — чуть фиолетовый сумрак, mono — нейтральный
 * серый, glass — с полупрозрачными поверхностями.
 */
data class BasePalette(
    val bg: Color,
    val s1: Color,
    val s2: Color,
    val s3: Color,
    val text: Color,
    val muted: Color,
    val outline: Color,
    val outlineVariant: Color,
    val lowest: Color,
    val highest: Color,
) {
    companion object {
        val Expressive = BasePalette(
            Color(0xFF141218), Color(0xFF1D1B25), Color(0xFF211F26), Color(0xFF2B2930),
            Color(0xFFE6E0E9), Color(0xFFCAC4D0), Color(0xFF958DA5), Color(0xFF49454F),
            Color(0xFF0F0D13), Color(0xFF36343B),
        )
        /**
         * Mono uses the same color for outlineVariant and highest.
         */
        val Mono = BasePalette(
            Color(0xFF0B0B0C), Color(0xFF141416), Color(0xFF1A1A1C), Color(0xFF242427),
            Color(0xFFF2F2F3), Color(0xFF9A9AA2), Color(0xFF6E6E76), Color(0xFF2E2E32),
            Color(0xFF060607), Color(0xFF2E2E32),
        )
        /**
         * Surfaces here are translucent white, made by shifting an alpha byte into the top eight
         * bits of an ARGB int. For example, 20 shl 24 or 0x00FFFFFF gives 0x14FFFFFF, which is
         * white at alpha 20 of 255, about 8%. bg stays opaque.
         */
        val Glass = BasePalette(
            Color(0xFF0E0C16), Color(20 shl 24 or 0x00FFFFFF), Color(26 shl 24 or 0x00FFFFFF),
            Color(36 shl 24 or 0x00FFFFFF), Color(0xFFF5F5F7), Color(0xB3F5F5F7),
            Color(0x80F5F5F7), Color(51 shl 24 or 0x00FFFFFF),
            Color(10 shl 24 or 0x00FFFFFF), Color(46 shl 24 or 0x00FFFFFF),
        )

        /**
         * Any theme other than exactly "mono" or "glass" yields Expressive.
         */
        fun of(theme: String): BasePalette = when (theme) {
            "mono" -> Mono
            "glass" -> Glass
            else -> Expressive
        }
    }
}
