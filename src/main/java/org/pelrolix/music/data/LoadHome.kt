package org.pelrolix.music.data

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Playlists and home sections each come only from their own connected
 * account (empty otherwise). Both are fetched in parallel.
 */
suspend fun loadHome(): HomeData = coroutineScope {
    val yandexListAsync = async { fetchYandexPlaylists() }
    val ytHomeAsync = async { fetchYtMusicHome() }

    // Awaited first so its tracks are remembered before the playlists result is read; both
    // requests already run concurrently.
    val ytHome = ytHomeAsync.await()
    ytHome.forEach { Repo.remember(it.tracks) }
    val yandexList = yandexListAsync.await()

    // Caps the home screen at 10 playlists and 6 sections; shorter lists pass through whole.
    HomeData(yandexList.take(10), ytHome.take(6))
}
