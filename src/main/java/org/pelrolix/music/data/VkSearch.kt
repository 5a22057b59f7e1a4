package org.pelrolix.music.data

/** VK: только при живом логине и если сервис поднялся (иначе []). */
suspend fun vkSearch(q: String): List<Track> =
    if (Repo.vk.loggedIn && Repo.up("vk")) runCatching { Repo.vk.search(q) }.getOrElse { emptyList() } else emptyList()
