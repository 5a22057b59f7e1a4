package org.pelrolix.music.data

/** YouTube: живой поиск, только если сервис поднялся (иначе тихо []). */
suspend fun ytSearch(q: String): List<Track> =
    if (Repo.up("yt")) runCatching { Repo.yt.search(q) }.getOrElse { emptyList() } else emptyList()
