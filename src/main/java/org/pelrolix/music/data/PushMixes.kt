package org.pelrolix.music.data

/** Push mixStore to cloud. Best-effort. */
suspend fun pushMixes() {
    // Stored under the fixed key "mixes", so each push replaces the previous cloud copy.
    runCatching { Repo.cloud.pushState("mixes", Repo.mixStore.toJson()) }
}
