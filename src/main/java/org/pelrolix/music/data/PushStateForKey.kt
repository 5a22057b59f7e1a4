package org.pelrolix.music.data

/** Push one key to the cloud. Best-effort — failures don't throw. */
suspend fun pushStateForKey(key: String) {
    // The state is read just before the push, so it reflects the current data for this key.
    runCatching { Repo.cloud.pushState(key, Repo.stateData(key)) }
}
