/*
 * Looks up a track's details from the provider named by its source, and returns empty details when
 * no lookup applies or one fails.
 */
package org.pelrolix.music.data

import kotlinx.coroutines.coroutineScope

/** Описание трека у провайдера. */
suspend fun Repo.trackDetails(t: Track): TrackDetails = coroutineScope {
    // Any exception from a provider call becomes an empty TrackDetails instead of reaching the
    // caller.
    runCatching {
        // Yandex is queried only while logged in; sources other than "ya" and "sc" get empty
        // details.
        when (t.source) {
            "ya" -> if (ya.loggedIn) ya.trackDetails(t.srcId) else TrackDetails()
            "sc" -> sc.trackDetails(t.srcId)
            else -> TrackDetails()
        }
    }.getOrDefault(TrackDetails())
}
