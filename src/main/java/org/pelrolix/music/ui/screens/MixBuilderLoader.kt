/*
 * Loads the cloud's top tracks, with their play counts, for the day count currently held in
 * daysState.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track

suspend fun loadMixTracks(daysState: MutableState<Int>): List<Pair<Track, Int>> = Repo.cloud.top(daysState.value)
