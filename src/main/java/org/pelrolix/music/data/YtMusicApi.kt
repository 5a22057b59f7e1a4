package org.pelrolix.music.data

import android.content.SharedPreferences
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * YouTube Music через его внутренний API (youtubei/v1, клиент WEB_REMIX). Поиск и поток работают
 * без входа; библиотека, лайки и главная — с cookie аккаунта.
 * Ответы разбираются в упрощённом виде: песни (videoId), плейлисты и альбомы (playlistId / browseId), артисты.
 */
class YtMusicApi(private val prefs: SharedPreferences, private val base: String = "https://music.youtube.com") {
    var cookie: String?
        get() = prefs.getString("yt_cookie", null)
        set(v) { prefs.edit().apply { if (v.isNullOrBlank()) remove("yt_cookie") else putString("yt_cookie", v.trim()) }.apply() }
    val loggedIn: Boolean get() = cookie != null
    val userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36"

    private suspend fun api(endpoint: String, body: JSONObject): JSONObject {
        body.put("context", JSONObject().put("client", JSONObject()
            .put("clientName", "WEB_REMIX").put("clientVersion", "1.20241127.01.00").put("hl", "ru")))
        val req = Request.Builder().url("$base/youtubei/v1/$endpoint?prettyPrint=false")
            .post(body.toString().toRequestBody(JSON_TYPE))
            .header("User-Agent", userAgent).header("Origin", base)
            .apply { cookie?.let { header("Cookie", it) } }.build()
        return exchangeJson(req)
    }

    private suspend fun browse(id: String) = api("browse", JSONObject().put("browseId", id))
    private suspend fun find(q: String, filter: String) = arr(api("search", JSONObject().put("query", q).put("filter", filter)), "items").objects()

    private fun track(o: JSONObject): Track {
        val id = o.optString("videoId")
        val al = obj(o, "album")
        return Track("yt:$id", "yt", id, o.optString("title"),
            arr(o, "artists").objects().joinToString(", ") { it.optString("name") },
            al?.optString("name").orEmpty(), al?.str("id"), o.optInt("duration"), o.str("thumbnail"),
            o.optBoolean("isAvailable", true))
    }

    private fun playlist(o: JSONObject): Playlist {
        val album = o.has("browseId")
        return Playlist("yt:${o.optString(if (album) "browseId" else "playlistId")}", if (album) "album" else "playlist",
            o.optString("title"), o.optInt("count"), o.str("thumbnail"), o.optString("author"))
    }

    private fun songs(r: JSONObject, key: String = "items") = arr(r, key).objects().filter { it.has("videoId") }.map(::track)

    suspend fun search(q: String): List<Track> = find(q, "songs").map(::track)
    suspend fun searchArtists(q: String): List<SearchArtist> =
        find(q, "artists").map { SearchArtist("yt", it.optString("browseId"), it.optString("name"), it.str("thumbnail")) }
    suspend fun searchAlbums(q: String): List<Playlist> = find(q, "albums").map(::playlist)

    suspend fun playlists(): List<Playlist> = arr(browse("FEmusic_liked_playlists"), "items").objects().map(::playlist)
    suspend fun likedTracks(): List<Track> = songs(browse("VLLM"))

    /** Треки альбома (browseId "MPRE…") или плейлиста. */
    suspend fun playlistTracks(id: String): List<Track> = songs(browse(if (id.startsWith("MPRE")) id else "VL$id"))

    suspend fun like(srcId: String, on: Boolean) {
        api(if (on) "like/like" else "like/removelike", JSONObject().put("target", JSONObject().put("videoId", srcId)))
    }

    /** Главная: полки с песнями и/или плейлистами. */
    suspend fun home(): List<HomeSection> = arr(browse("FEmusic_home"), "sections").objects().map { s ->
        val items = arr(s, "items").objects()
        HomeSection(s.optString("title"), items.filter { it.has("videoId") }.map(::track),
            items.filter { !it.has("videoId") }.map(::playlist))
    }

    /** Создаёт приватный плейлист из [srcIds]; возвращает его id ("yt:…"). */
    suspend fun createPlaylist(name: String, srcIds: List<String>): String {
        val r = api("playlist/create", JSONObject().put("title", name).put("privacyStatus", "PRIVATE")
            .put("videoIds", JSONArray(srcIds)))
        return "yt:" + (r.str("playlistId") ?: throw ApiException("YouTube Music не создал плейлист"))
    }

    /** Радио от трека (плейлист "RDAMVM<videoId>"). */
    suspend fun radio(srcId: String): List<Track> =
        songs(api("next", JSONObject().put("videoId", srcId).put("playlistId", "RDAMVM$srcId")))

    suspend fun artistPage(id: String?, name: String): ArtistPage {
        val bid = id ?: searchArtists(name).firstOrNull()?.id ?: return ArtistPage("yt", null, name)
        val r = browse(bid)
        return ArtistPage("yt", bid, r.str("title") ?: name, r.str("thumbnail"), r.optLong("monthlyListeners").takeIf { it > 0 },
            songs(r, "songs"), arr(r, "albums").objects().map(::playlist))
    }

    /** Аудиопоток с наибольшим битрейтом. */
    suspend fun streamUrl(srcId: String): String? =
        arr(obj(api("player", JSONObject().put("videoId", srcId)), "streamingData"), "adaptiveFormats").objects()
            .filter { it.optString("mimeType").startsWith("audio/") }.maxByOrNull { it.optInt("bitrate") }?.str("url")
}
