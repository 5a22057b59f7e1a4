/*
 * Hands clearing of the playback cache to PlaybackCache for the given context.
 */
package org.pelrolix.music.ui.screens

import android.content.Context

import org.pelrolix.music.playback.PlaybackCache

internal fun clearPlaybackCache(context: Context) {
    PlaybackCache.clear(context)
}
