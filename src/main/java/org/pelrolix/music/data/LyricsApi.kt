/*
 * Fetches lyrics for a track from LRCLIB's search, or from the /lyrics route of Repo.server when
 * that is set. It picks the hit whose duration is nearest the track's and returns timed LRC lines,
 * or untimed plain lines when no synced text exists.
 */
package org.pelrolix.music.data

import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/** Тексты песен с LRCLIB: синхронный LRC, если он есть, иначе простой текст; null — не нашлось. */
object LyricsApi {
    private val http = OkHttpClient()
    /**
     * A getter, so Repo.server is read again on every request.
     */
    private val base: String get() = Repo.server?.let { "$it/lyrics" } ?: "https://lrclib.net"
    /**
     * "[01:23.45] Hello" gives 1*60 + 23.45 = 83.45 s with the text "Hello"; lines without such a
     * tag are dropped.
     */
    private val TAG = Regex("""^\[(\d+):(\d+(?:\.\d+)?)]\s?(.*)$""")

    suspend fun get(t: Track): Lyrics? = withContext(Dispatchers.IO) {
        val url = "$base/api/search".toHttpUrl().newBuilder()
            .addQueryParameter("track_name", Match.norm(t.title))
            .addQueryParameter("artist_name", Match.artists(t.artist).firstOrNull() ?: t.artist).build()
        // A blocking execute is fine here because the block already runs on Dispatchers.IO; a
        // non-2xx reply throws with its HTTP code.
        val text = http.newCall(Request.Builder().url(url).build()).execute().use { r ->
            if (!r.isSuccessful) throw ApiException("Текст не загрузился (${r.code})", r.code)
            r.body?.string().orEmpty()
        }
        // The closest duration wins among the hits that have any text.
        val o = JSONArray(text).objects().filter { it.str("syncedLyrics") != null || it.str("plainLyrics") != null }
            .minByOrNull { abs(it.optDouble("duration", 0.0) - t.duration) } ?: return@withContext null
        o.str("syncedLyrics")?.let { lrc ->
            Lyrics(true, lrc.lines().mapNotNull { l -> TAG.find(l)?.groupValues?.let { LyricLine(it[1].toInt() * 60 + it[2].toDouble(), it[3]) } })
        } ?: Lyrics(false, o.getString("plainLyrics").lines().map { LyricLine(null, it) })
    }
}
