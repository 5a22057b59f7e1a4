package org.pelrolix.music.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Private to this file, so no other file can reference it; equality compares key, title, color and
 * shape together.
 */
private data class Mood(val key: String, val title: String, val color: Color, val shape: Shape)
