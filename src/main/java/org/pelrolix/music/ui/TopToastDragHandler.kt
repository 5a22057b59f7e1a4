/*
 * Sums vertical drag deltas into the shared drag state during a gesture, then resets it to zero
 * when the gesture ends or is cancelled.
 */
package org.pelrolix.music.ui

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Drag-to-dismiss for the top toast: dragging the chip up past 30px dismisses it. */
internal class TopToastDragHandler(private val onDismiss: () -> Unit, private val drag: MutableFloatState) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Upward drags add negative deltas, so a total of -40 at release calls onDismiss but -20
        // does not; drag is reset afterwards either way.
        detectVerticalDragGestures(
            onDragEnd = { if (drag.floatValue < -30f) onDismiss(); drag.floatValue = 0f },
            onDragCancel = { drag.floatValue = 0f },
            onVerticalDrag = { _, y -> drag.floatValue += y },
        )
    }
}
