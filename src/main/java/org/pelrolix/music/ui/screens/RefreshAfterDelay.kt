/*
 * Waits 400 ms, then calls refreshStorageCard with the tick.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.delay

internal suspend fun refreshAfterDelay(tick: MutableIntState) {
    delay(400L)
    refreshStorageCard(tick)
}
