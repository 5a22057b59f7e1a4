/*
 * Clears the playback cache on the IO dispatcher and, once that returns, calls refreshStorageCard
 * with the tick.
 */
package org.pelrolix.music.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshAfterPlaybackClear(context: Context, tick: MutableIntState) {
    withContext(Dispatchers.IO) { clearPlaybackCache(context) }
    refreshStorageCard(tick)
}
