/*
 * Returns Repo.cloud's recent tracks unchanged; exceptions and caching are left to callers.
 */
package org.pelrolix.music.ui

import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track

suspend fun fetchRecentTracks(): List<Track> = Repo.cloud.recent()
