/*
 * Returns the playback cache size in bytes, without switching dispatchers.
 */
package org.pelrolix.music.ui.screens

import android.content.Context
import org.pelrolix.music.playback.PlaybackCache

internal fun cacheSizeQuery(context: Context): Long = PlaybackCache.sizeBytes(context)
