package org.pelrolix.music.data

/** Поиск треков: делегирует Repo.searchIn. */
suspend fun searchPlayable(query: String, scope: String): List<Track> = Repo.searchIn(scope, query)
