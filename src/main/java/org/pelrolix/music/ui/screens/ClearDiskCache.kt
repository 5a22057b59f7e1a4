/*
 * Clears Coil's shared disk cache and returns any exception as a Result, which holds null when
 * there is no disk cache.
 */
package org.pelrolix.music.ui.screens

import android.content.Context

import coil3.SingletonImageLoader

internal fun clearDiskCache(context: Context): Result<Unit?> =
    runCatching {
        SingletonImageLoader.get(context).diskCache?.clear()
    }
