package org.pelrolix.music.data

import android.content.SharedPreferences
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

/**
 * SoundCloud (api-v2): поиск и поток работают без входа; лайки и плейлисты — с OAuth-токеном.
 * Списки приходят как {"collection": […]}.
 */
class ScApi(private val prefs: SharedPreferences, private val base: String = "https://api-v2.soundcloud.com") {
    var token: String?
        get() = prefs.getString("sc_token", null)
        set(v) { prefs.edit().apply { if (v.isNullOrBlank()) remove("sc_token") else putString("sc_token", v.trim()) }.apply() }
    val loggedIn: Boolean get() = token != null
    val userAgent = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36"

    /** [path] — путь от base или полный адрес (ссылки форматов потока). */
    private suspend fun call(method: String, path: String, params: Map<String, String> = emptyMap()): JSONObject {
        val url = (if (path.startsWith("http")) path else base + path).toHttpUrl().newBuilder()
        params.forEach { (k, v) -> url.addQueryParameter(k, v) }
        val req = Request.Builder().url(url.build()).method(method, if (method == "PUT") form(emptyMap()) else null)
            .header("User-Agent", userAgent).apply { token?.let { header("Authorization", "OAuth $it") } }.build()
        return exchangeJson(req)
    }
    private suspend fun get(path: String, params: Map<String, String> = emptyMap()) = call("GET", path, params)
    private suspend fun collection(path: String, params: Map<String, String> = emptyMap()) = arr(get(path, params), "collection").objects()

    private fun track(o: JSONObject): Track {
        val id = o.optString("id")
        return Track("sc:$id", "sc", id, o.optString("title"), obj(o, "user")?.optString("username").orEmpty(),
            obj(o, "publisher_metadata")?.optString("album_title").orEmpty(), null, o.optInt("duration") / 1000,
            o.str("artwork_url"), o.optString("policy") != "BLOCK")
    }

    private fun playlist(o: JSONObject) = Playlist("sc:${o.optString("id")}", if (o.optBoolean("is_album")) "album" else "playlist",
        o.optString("title"), o.optInt("track_count"), o.str("artwork_url"), obj(o, "user")?.optString("username").orEmpty())

    suspend fun search(q: String): List<Track> = collection("/search/tracks", mapOf("q" to q, "limit" to "30")).map(::track)
    suspend fun playlists(): List<Playlist> = collection("/me/playlists", mapOf("limit" to "50")).map(::playlist)
    suspend fun likedTracks(): List<Track> = collection("/me/track_likes", mapOf("limit" to "200")).mapNotNull { obj(it, "track") }.map(::track)
    suspend fun playlistTracks(id: String): List<Track> = arr(get("/playlists/$id"), "tracks").objects().map(::track)
    suspend fun related(srcId: String): List<Track> = collection("/tracks/$srcId/related", mapOf("limit" to "20")).map(::track)

    suspend fun like(srcId: String, on: Boolean) {
        call(if (on) "PUT" else "DELETE", "/me/track_likes/$srcId")
    }

    suspend fun trackDetails(srcId: String): TrackDetails {
        val t = get("/tracks/$srcId")
        return TrackDetails(t.str("description"), t.str("permalink_url"), t.str("genre"),
            (t.str("release_date") ?: t.str("created_at"))?.take(4)?.toIntOrNull())
    }

    /** Формат потока: сначала mpeg (MpegFirstComparator), его ссылка отдаёт адрес потока. */
    suspend fun streamUrl(srcId: String): String? {
        val f = arr(obj(get("/tracks/$srcId"), "media"), "transcodings").objects().sortedWith(MpegFirstComparator()).firstOrNull()
            ?: return null
        return get(f.optString("url")).str("url")
    }

    suspend fun artistPage(id: String?, name: String): ArtistPage {
        val uid = id ?: collection("/search/users", mapOf("q" to name, "limit" to "5")).firstOrNull()?.str("id")
            ?: return ArtistPage("sc", null, name)
        val u = get("/users/$uid")
        return ArtistPage("sc", uid, u.str("username") ?: name, u.str("avatar_url"), u.optLong("followers_count").takeIf { it > 0 },
            collection("/users/$uid/toptracks", mapOf("limit" to "10")).map(::track), collection("/users/$uid/albums").map(::playlist))
    }
}
