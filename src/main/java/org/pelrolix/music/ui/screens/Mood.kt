package org.pelrolix.music.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Equality compares key, title, color and shape together.
 */
internal data class Mood(val key: String, val title: String, val color: Color, val shape: Shape)
