/*
 * Fetches stats from the cloud for the period derived from the given state.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject
import org.pelrolix.music.data.Repo

internal suspend fun statsScreenFetch(period: MutableState<String>): JSONObject = Repo.cloud.stats(statsScreenPeriod(period))
