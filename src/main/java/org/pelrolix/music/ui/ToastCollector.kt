/*
 * Turns each emitted string into a Toast that carries the next number from the shared seq counter.
 */
package org.pelrolix.music.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ToastCollector(
    private val seq: Ref.LongRef,
    private val toastState: MutableState<Toast?>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Каждый тост получает новый порядковый номер.
        seq.element = seq.element + 1
        // Example: with seq at 4, the text becomes Toast(text, 5), so repeating the same text
        // still gives a different number.
        toastState.value = Toast(value, seq.element)
    }
}
