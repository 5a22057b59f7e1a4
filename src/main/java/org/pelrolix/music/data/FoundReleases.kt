package org.pelrolix.music.data

import java.time.OffsetDateTime
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.sync.Semaphore
import org.json.JSONObject

// Свежие альбомы артиста: берутся те, у которых releaseDate попадает
// в промежуток от since до суток после now. Ошибка запроса или разбора
// даёт пустой список; семафор ограничивает число параллельных запросов.
internal suspend fun YandexApi.fetchFoundReleases(
    sem: Semaphore,
    id: String,
    since: Long,
    now: Long,
): List<Pair<Long, JSONObject>> {
    // The permit is taken before the try, so the finally releases it exactly once, including when
    // the request or parsing throws.
    sem.acquire()
    return try {
        val params = mapOf("page" to "0", "page-size" to "6", "sort-by" to "year")
        val d = obj("GET", "/artists/$id/direct-albums", params = params)
        val out = mutableListOf<Pair<Long, JSONObject>>()
        val albums = arr(d, "albums").objects()
        for (al in albums) {
            val dateStr = str(al, "releaseDate") ?: continue
            // A date that does not parse as an offset date-time skips only that album, not the
            // whole list.
            val date = runCatching { OffsetDateTime.parse(dateStr).toInstant().toEpochMilli() }
                .getOrNull() ?: continue
            // The upper bound allows one day past now, in milliseconds: 24 × 3,600,000 =
            // 86,400,000. Both ends are inclusive.
            if (date < since || date > now + 24L * 3_600_000) continue
            out += date to al
        }
        out
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        emptyList()
    } finally {
        sem.release()
    }
}
