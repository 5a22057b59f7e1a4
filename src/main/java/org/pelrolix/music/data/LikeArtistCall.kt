package org.pelrolix.music.data

/** Yandex artist like/unlike. Best-effort — failures don't throw. */
suspend fun likeArtistCall(id: String, on: Boolean) {
    // Errors are swallowed, so the caller cannot tell whether the like actually changed.
    runCatching { Repo.ya.likeArtist(id, on) }
}
