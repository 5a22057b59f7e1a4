/*
 * Empties Coil's disk cache off the main thread, then its memory cache, then calls
 * refreshStorageCard with the tick.
 */
package org.pelrolix.music.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableIntState

import coil3.SingletonImageLoader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun clearImageCaches(context: Context, tick: MutableIntState) {
    withContext(Dispatchers.IO) { clearDiskCache(context) }
    // Errors from both clears are ignored, so the refresh still runs.
    runCatching { SingletonImageLoader.get(context).memoryCache?.clear() }
    refreshStorageCard(tick)
}
