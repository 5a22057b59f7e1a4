/*
 * Two composed modifiers that drive a graphicsLayer from animated state. appear runs a one-shot
 * fade and slide from an Animatable started in a LaunchedEffect. bouncy watches raw pointer input,
 * flips a pressed flag, and a spring turns that flag into scale. Both read their animated values
 * only inside the graphicsLayer block, so each animation frame updates the layer without
 * recomposing.
 */
package org.pelrolix.music.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** Fades and lifts the element in when it first appears; [index] staggers a list (40 ms apart). */
fun Modifier.appear(index: Int): Modifier = composed {
    // Starts at 0, so the first frame is transparent and offset. It is remembered, so a
    // recomposition does not restart the animation.
    val a = remember { Animatable(0f) }
    // Keyed on Unit, so it runs once per entry into composition; a later change of index has no
    // effect.
    LaunchedEffect(Unit) {
        // Stagger: index 3 waits 120 ms before its 320 ms animation, so list items fade in one
        // after another.
        delay(index * 40L)
        a.animateTo(1f, tween(320))
    }
    graphicsLayer {
        alpha = a.value
        // Slides up from 16 dp below; at value 0.5 the element sits 8 dp low.
        translationY = (1 - a.value) * 16.dp.toPx()
    }
}

/** Shrinks a little while pressed and springs back; taps still reach the clickable below. */
fun Modifier.bouncy(): Modifier = composed {
    var pressed by remember { mutableStateOf(false) }
    // A damping ratio of 0.45 overshoots visibly when the 0.95 press scale springs back to 1.
    val scale by animateFloatAsState(if (pressed) 0.95f else 1f, spring(dampingRatio = 0.45f, stiffness = 600f), label = "bouncy")
    graphicsLayer { scaleX = scale; scaleY = scale }
        .pointerInput(Unit) {
            awaitEachGesture {
                // requireUnconsumed = false still registers the press when an inner clickable has
                // already consumed the down, so scaling and clicking both happen.
                awaitFirstDown(requireUnconsumed = false)
                pressed = true
                // Returns on release or on cancellation, such as a scroll taking the gesture. In
                // both cases the flag resets, so the element does not stay shrunk.
                waitForUpOrCancellation()
                pressed = false
            }
        }
}
