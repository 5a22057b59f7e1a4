package org.pelrolix.music.data

/** Yandex playlists fetcher — empty on failure. */
suspend fun fetchYandexPlaylists(): List<Playlist> {
    // Skips the network call entirely when no account is connected, so callers get an empty list.
    if (!Repo.ya.loggedIn) return emptyList()
    return runCatching { Repo.ya.playlists() }.getOrDefault(emptyList())
}
