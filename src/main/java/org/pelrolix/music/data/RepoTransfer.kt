package org.pelrolix.music.data

import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// Перенос плейлиста между площадками: ищем каждый трек у цели и создаём плейлист.
suspend fun CoroutineScope.transferTracks(
    tracks: List<Track>,
    title: String,
    target: String,   // yt | ya | mix
    onProgress: (done: Int, total: Int, found: Int) -> Unit,
): Repo.TransferResult {
    // Each result is stored by input index, so the playlist keeps the original track order no
    // matter which search finishes first.
    val slots = arrayOfNulls<Track>(tracks.size)
    val done = AtomicInteger(0)
    val found = AtomicInteger(0)
    val sem = Semaphore(4)   // не больше 4 поисков одновременно

    tracks.mapIndexed { i, t ->
        async {
            sem.withPermit {
                // Уже нативный для цели — берём как есть (без лишнего поиска).
                val m = if (target == "mix" || t.source == target) t
                        else Match.find(t) { q -> Repo.searchIn(target, q) }
                slots[i] = m
            }
            // Read after the permit is released; only this coroutine writes slots[i], so the value
            // is final here.
            if (slots[i] != null) found.incrementAndGet()
            onProgress(done.incrementAndGet(), tracks.size, found.get())
        }
    }.forEach { it.await() }

    // Match мог вернуть один и тот же трек для двух ячеек — дедупим по id.
    val seen = HashSet<String>()
    // The first occurrence wins, so a later duplicate is dropped but still counts as found in
    // progress.
    val matched = slots.filterNotNull().filter { seen.add(it.id) }
    // Unmatched lists the source tracks, not the results, so the caller can show what was lost.
    val unmatched = tracks.filterIndexed { i, _ -> slots[i] == null }

    // Example: a blank title becomes the default name; a 100-character title keeps its first 80.
    val name = title.take(80).ifBlank { "Перенесённый плейлист" }
    // With nothing matched, no playlist is created and playlistId stays null.
    val resultPlaylistId = if (matched.isNotEmpty()) {
        when (target) {
            "mix" -> Repo.mixStore.create(name, matched).id
            "ya" -> Repo.ya.createPlaylist(name, matched)
            else -> Repo.yt.createPlaylist(name, matched.map { it.srcId })
        }
    } else null
    return Repo.TransferResult(
        matched = matched.size,
        total = tracks.size,
        unmatched = unmatched,
        playlistId = resultPlaylistId,
    )
}
