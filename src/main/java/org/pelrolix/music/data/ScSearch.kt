package org.pelrolix.music.data

/** SoundCloud: живой поиск, только если сервис поднялся. */
suspend fun scSearch(q: String): List<Track> =
    if (Repo.up("sc")) runCatching { Repo.sc.search(q) }.getOrElse { emptyList() } else emptyList()
