/*
 * Flushes Repo.cloud, returning any thrown exception as a failed Result.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Repo

internal suspend fun refreshStatsCloud(): Result<Unit> = runCatching {
    Repo.cloud.flush()
}
