package org.pelrolix.music.data

/**
 * YT Music home fetcher. Empty on failure.
 */
suspend fun fetchYtMusicHome(): List<HomeSection> {
    // No connected account means no request and an empty result, same as a failure.
    if (!Repo.yt.loggedIn) return emptyList()
    return runCatching { Repo.yt.home() }.getOrDefault(emptyList())
}
