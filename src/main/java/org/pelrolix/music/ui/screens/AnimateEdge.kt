/*
 * Animates a value to 1 with a springy settle, each item starting later according to its index.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

import kotlinx.coroutines.delay

internal suspend fun animateEdge(index: Int, animatable: Animatable<Float, AnimationVector1D>) {
    // Index 0 waits 60 ms and index 3 waits 270 ms.
    delay(index * 70L + 60L)
    animatable.animateTo(1f, spring(dampingRatio = 0.72f, stiffness = 200f))
}
