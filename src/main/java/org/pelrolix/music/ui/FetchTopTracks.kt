/*
 * Fetches Repo.cloud's top 30 tracks, each paired with an Int; errors reach the caller.
 */
package org.pelrolix.music.ui

import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track

suspend fun fetchTopTracks(): List<Pair<Track, Int>> = Repo.cloud.top(30)
