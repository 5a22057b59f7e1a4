/*
 * Serves VK-shaped answers from the shared Catalog under the "vk" source, inside one synchronized
 * handler. The token route and the HTML playlists page come first. Every other call must be a POST
 * to /method/<name> whose access_token form field Users resolves, or it gets VK error 5, sent with
 * status 200 like every error here. Each user's "my music" is an in-memory ordered set of
 * owner_id_id keys: audio.add and audio.delete edit it, and audio.get lists it newest first.
 */
package org.pelrolix.music.stubs

import org.json.JSONArray
import org.json.JSONObject
import org.pelrolix.music.stubs.Catalog.Song

/**
 * Stands in for VK (VkApi, prefix /vk): the API's audio methods (`POST /method/<name>`, form with
 * access_token, answered {"response"} or {"error"}) and the mobile site's playlists page
 * (`GET /audio?act=audio_playlists<user id>`, HTML as that page lays it out; the app asks for it at
 * the `m.` host). Stand-in sign-in: `/oauth/token?username=` gives {"access_token", "user_id"}.
 */
object VkStub : Stub() {
    private const val SRC = "vk"
    private val added = HashMap<String, LinkedHashSet<String>>()   // user → "owner_id" + "_" + "id" of audios in "my music"

    private fun audio(s: Song, origin: String): JSONObject {
        val (owner, id) = s.ids[SRC]!!.split('_')
        val o = JSONObject().put("id", id.toLong()).put("owner_id", owner.toLong()).put("artist", s.artistName(SRC))
            .put("title", s.title(SRC)).put("duration", s.duration(SRC)).put("url", "$origin/audio/$SRC/${s.ids[SRC]}")
        s.album.ids[SRC]?.split('_')?.let { (aOwner, aId, hash) ->
            o.put("album", JSONObject().put("id", aId.toLong()).put("owner_id", aOwner.toLong()).put("access_key", hash).put("title", s.album.title))
        }
        return o
    }

    /** Catalogue playlists and albums on VK: "owner_id_id_hash" → (title, songs). */
    private fun playlists(): List<Triple<String, String, List<Song>>> =
        Catalog.playlists(SRC).map { Triple(it.id, it.title, it.songs) } +
            Catalog.albums(SRC).map { a -> Triple(a.ids[SRC]!!, a.title, a.songs.filter { SRC in it.ids }) }

    private fun error(code: Int, msg: String) = json(JSONObject().put("error", JSONObject().put("error_code", code).put("error_msg", msg)))
    private fun response(v: Any) = json(JSONObject().put("response", v))
    private fun items(songs: List<Song>, origin: String) = response(JSONObject().put("count", songs.size).put("items", JSONArray(songs.map { audio(it, origin) })))

    override fun handle(c: Call): Reply = synchronized(this) {
        if (c.path == "/oauth/token") {
            val name = c.params["username"] ?: "user"
            return json(JSONObject().put("access_token", Users.issue(name)).put("user_id", Users.number(name)).put("expires_in", 0))
        }
        if (c.method == "GET" && c.path == "/audio") {
            val me = Users.name(c.header("Authorization")?.removePrefix("Bearer ")) ?: return text(401, "unauthorized")
            if (c.params["act"] != "audio_playlists${Users.number(me)}") return text(403, "forbidden")
            val html = playlists().joinToString("\n", "<div class=\"audioPlaylistsPage\">\n", "\n</div>") { (pid, title) ->
                val (owner, id, hash) = pid.split('_')
                "<div class=\"audioPlaylistsPage__item\"><a href=\"/audio?act=audio_playlist${owner}_$id&amp;access_hash=$hash\" class=\"audioPlaylistsPage__itemLink\">" +
                    "<div class=\"audioPlaylistsPage__cover\"></div><div class=\"audioPlaylistsPage__title\">$title</div></a></div>"
            }
            return text(200, html, "text/html; charset=utf-8")
        }
        val name = c.route("POST", "/method/*")?.first() ?: return notFound(c)
        val me = Users.name(c.params["access_token"]) ?: return error(5, "User authorization failed: invalid access_token")
        val mine = added.getOrPut(me) { LinkedHashSet() }
        val origin = c.origin()
        return when (name) {
            "users.get" -> response(JSONArray().put(JSONObject().put("id", Users.number(me)).put("first_name", me).put("last_name", "")))
            "audio.search" -> {
                val q = c.params["q"].orEmpty()
                val hits = if (c.params["performer_only"] == "1") Catalog.searchSongs(SRC, q).filter { it.artistName(SRC).equals(q, true) || it.artist.name.equals(q, true) }
                    else Catalog.searchSongs(SRC, q)
                items(hits.take(c.params["count"]?.toIntOrNull() ?: 30), origin)
            }
            "audio.get" -> {
                val pid = c.params["playlist_id"]
                if (pid == null) items(mine.reversed().mapNotNull { Catalog.song(SRC, it) }, origin)
                else items(playlists().find { it.first.startsWith("${c.params["owner_id"]}_${pid}_") }?.third ?: return error(201, "Access denied"), origin)
            }
            "audio.getById" -> response(JSONArray(c.params["audios"].orEmpty().split(',').mapNotNull { Catalog.song(SRC, it)?.let { s -> audio(s, origin) } }))
            "audio.add" -> { mine += "${c.params["owner_id"]}_${c.params["audio_id"]}"; response(c.params["audio_id"]?.toLongOrNull() ?: 0) }
            "audio.delete" -> { mine -= "${c.params["owner_id"]}_${c.params["audio_id"]}"; response(1) }
            else -> error(3, "Unknown method passed")
        }
    }
}
