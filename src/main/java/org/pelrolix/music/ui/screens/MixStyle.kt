package org.pelrolix.music.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Data class gives value equality over shape and both colors.
 */
internal data class MixStyle(val shape: Shape, val bg: Color, val fg: Color)
