/*
 * Runs the playback cache clear on the IO dispatcher, suspending the caller until done.
 */
package org.pelrolix.music.ui.screens

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.pelrolix.music.playback.PlaybackCache

internal suspend fun cacheClear(context: Context) =
    withContext(Dispatchers.IO) { PlaybackCache.clear(context) }
