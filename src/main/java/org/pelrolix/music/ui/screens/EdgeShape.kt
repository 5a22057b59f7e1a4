/*
 * Bundles a side flag, four integer measures, a Compose Shape, a tone and a rotation that defaults
 * to zero.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.ui.graphics.Shape

internal data class EdgeShape(
    val left: Boolean, val edge: Int, val top: Int, val w: Int, val h: Int,
    val shape: Shape, val tone: Int, val rot: Float = 0f
)
