package org.pelrolix.music.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** The phone shell's root pointer handler: consumes every pointer event. */
internal object PhoneLayoutPointerHandler : PointerInputEventHandler {
    /**
     * The loop never ends on its own, so every change is consumed until the scope is cancelled.
     * Handlers underneath see only consumed events.
     */
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) awaitPointerEvent().changes.forEach { it.consume() }
        }
    }
}
