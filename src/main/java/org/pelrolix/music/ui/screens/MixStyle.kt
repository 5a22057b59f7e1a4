package org.pelrolix.music.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Being private, this type is visible only inside this file; data class gives value equality over
 * shape and both colors.
 */
private data class MixStyle(val shape: Shape, val bg: Color, val fg: Color)
