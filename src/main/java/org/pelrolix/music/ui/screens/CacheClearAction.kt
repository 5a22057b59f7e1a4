package org.pelrolix.music.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

// Clears the playback cache off the main thread, then shows the cache as empty.
internal suspend fun cacheClearAction(context: Context, used: MutableState<Long>) {
    cacheClear(context)
    // Reset only after clearing returns; if it throws, the shown size stays unchanged.
    used.value = 0L
}
