/*
 * Repeats syncCloudList on the IO dispatcher every 5 minutes (300,000 ms), starting after 5
 * seconds. Results are discarded and errors are swallowed, so one failed sync doesn't end the
 * loop.
 */
package org.pelrolix.music.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun syncCloudLoop() {
        delay(5_000L)
        while (true) {
            runCatching { withContext(Dispatchers.IO) { syncCloudList() }}
            delay(5 * 60_000L)
        }
    }
