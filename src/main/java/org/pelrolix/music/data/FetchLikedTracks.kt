package org.pelrolix.music.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/** Фоновая загрузка корзины по каждому подключённому сервису параллельно.
 *  Порядок: Я.Музыка → YouTube Music → SoundCloud → ВК.
 */
suspend fun CoroutineScope.fetchLikedTracks(): List<Track> {
  // A failed request or a logged-out service yields an empty list, so one broken service never
  // fails the whole fetch.
  val yaJob = async { if (!Repo.ya.loggedIn) emptyList<Track>() else runCatching { Repo.ya.likedTracks() }.getOrDefault(emptyList()) }
  val ytJob = async { if (!Repo.yt.loggedIn) emptyList<Track>() else runCatching { Repo.yt.likedTracks() }.getOrDefault(emptyList()) }
  val scJob = async { if (!Repo.sc.loggedIn) emptyList<Track>() else runCatching { Repo.sc.likedTracks() }.getOrDefault(emptyList()) }
  val vkJob = async { if (!Repo.vk.loggedIn) emptyList<Track>() else runCatching { Repo.vk.likedTracks() }.getOrDefault(emptyList()) }

  // Awaiting in this fixed order keeps the service order Ya, YT, SC, VK in the result regardless
  // of which request finishes first; the four requests still run concurrently.
  val byService = arrayOf(yaJob.await(), ytJob.await(), scJob.await(), vkJob.await())

  // Чередование через все 4 сервиса - чтобы в корзине чередовались (YA,YT,SC,VK, …).
  val ordered = alternateAll(*byService)

  // Пополняем _liked (Set) id треков и запоминаем треки в Repo.
  Repo._liked.value = Repo._liked.value + ordered.map { it.id }
  // Returns whatever Repo.remember gives for the ordered list.
  return Repo.remember(ordered)
}
