/*
 * Suspend wrapper that passes straight to Repo.importYaArtists and lets any exception reach the
 * caller.
 */
package org.pelrolix.music.ui

import org.pelrolix.music.data.Repo

suspend fun importYaArtists() {
    Repo.importYaArtists()
}
