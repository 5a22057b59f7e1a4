/*
 * Runs importYaArtists on the IO dispatcher and discards any failure.
 */
package org.pelrolix.music.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importYaArtistsInBackground() {
        runCatching { withContext(Dispatchers.IO) { importYaArtists() }}
    }
