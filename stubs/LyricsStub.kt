package org.pelrolix.music.stubs

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for LRCLIB (lrclib.net, client `data/LyricsApi.kt`): `GET /api/search?track_name=&artist_name=`
 * finds catalogue songs by title (any source's spelling, brackets and case aside) and artist, and
 * answers each with synced LRC made from the song: a line every eighth of its duration.
 */
object LyricsStub : Stub() {
    private fun norm(s: String) = s.lowercase().replace('ё', 'е').replace(Regex("""[(\[][^)\]]*[)\]]"""), " ")
        .replace(Regex("""[^\p{L}\p{N}]+"""), " ").trim()

    override fun handle(c: Call): Reply {
        c.route("GET", "/api/search") ?: return notFound(c)
        val title = norm(c.params["track_name"].orEmpty())
        val artist = norm(c.params["artist_name"].orEmpty())
        val songs = Catalog.artists.flatMap { it.albums }.flatMap { it.songs }.filter { s ->
            s.ids.keys.any { norm(s.title(it)) == title } && (artist.isEmpty() || s.ids.keys.any { norm(s.artistName(it)).contains(artist) })
        }
        return json(JSONArray(songs.map { s ->
            val words = listOf(s.title("ya"), s.album.title, s.artist.name)
            val lrc = (0 until 8).joinToString("\n") { i ->
                val t = s.duration("ya") * i / 8
                "[%02d:%02d.00] %s".format(t / 60, t % 60, if (i == 0) "" else "${words[i % 3]} — строка $i")
            }
            JSONObject().put("id", s.key).put("trackName", s.title("ya")).put("artistName", s.artist.name)
                .put("albumName", s.album.title).put("duration", s.duration("ya")).put("instrumental", false)
                .put("plainLyrics", lrc.lines().joinToString("\n") { it.substringAfter("] ") }).put("syncedLyrics", lrc)
        }))
    }
}
