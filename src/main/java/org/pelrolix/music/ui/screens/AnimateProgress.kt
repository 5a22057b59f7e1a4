/*
 * Animates the given progress from its current value to 1 over 2600 milliseconds, suspending until
 * it ends.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateProgress(progress: Animatable<Float, AnimationVector1D>) {
    progress.animateTo(1f, animationSpec = tween(2600))
}
