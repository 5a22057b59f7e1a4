package org.pelrolix.music.data

/**
 * IDs of the tracks in the recent slice of the cloud history.
 */
suspend fun loadRecentIds(): Set<String> {
    // Failures here propagate to the caller, unlike the best-effort pushes.
    return Repo.cloud.recentIds()
}
