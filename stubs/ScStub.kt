/*
 * Builds SoundCloud-shaped JSON from the shared Catalog under the "sc" source, all inside one
 * synchronized handler that tries its routes in order. Token issue, search, tracks, media,
 * playlists and users need no sign-in. The /me routes first resolve the OAuth header through Users
 * and answer 401 without it. Each user's likes live in memory as an insertion-ordered map of track
 * id to time, listed newest first. A track fetched on its own carries three transcoding URLs on
 * this server, and each of them resolves to the /audio stream for the song.
 */
package org.pelrolix.music.stubs

import org.json.JSONArray
import org.json.JSONObject
import org.pelrolix.music.stubs.Catalog.Song

/**
 * Stands in for SoundCloud's api-v2 (ScApi, prefix /sc): track and user search, tracks with their
 * stream formats, related tracks, playlists and albums, users, and the signed-in user's likes and
 * playlists. Lists are {"collection": […]}; the user is the one [Users] issued `Authorization: OAuth <token>` for.
 * Stand-in sign-in: `POST /oauth2/token` with form `username` gives {"access_token"}.
 */
object ScStub : Stub() {
    private const val SRC = "sc"
    private val likes = HashMap<String, LinkedHashMap<String, Long>>()   // user → track id → liked at

    private fun user(a: Catalog.Artist) = JSONObject().put("id", a.ids[SRC]?.toLong()).put("username", a.name)
        .put("followers_count", a.listeners).put("permalink_url", "https://soundcloud.com/${a.ids[SRC]}")
    private fun track(s: Song, origin: String? = null) = JSONObject().put("id", s.ids[SRC]!!.toLong()).put("title", s.title(SRC))
        .put("user", user(s.artist).put("username", s.artistName(SRC))).put("duration", s.duration(SRC) * 1000)
        .put("genre", s.artist.genre).put("policy", if (s.available(SRC)) "ALLOW" else "BLOCK")
        .put("publisher_metadata", JSONObject().put("album_title", s.album.title).put("artist", s.artist.name))
        .put("permalink_url", "https://soundcloud.com/${s.artist.ids[SRC]}/${s.ids[SRC]}")
        .put("release_date", "${s.album.date}T00:00:00Z").put("description", "${s.title(SRC)} — ${s.album.title}")
        .apply {
            if (origin != null) put("media", JSONObject().put("transcodings", JSONArray()
                .put(format("$origin/sc/media/${s.ids[SRC]}/hls-opus", "hls", "audio/ogg; codecs=\"opus\""))
                .put(format("$origin/sc/media/${s.ids[SRC]}/progressive", "progressive", "audio/mpeg"))
                .put(format("$origin/sc/media/${s.ids[SRC]}/hls-mp3", "hls", "audio/mpeg"))))
        }
    private fun format(url: String, protocol: String, mime: String) =
        JSONObject().put("url", url).put("format", JSONObject().put("protocol", protocol).put("mime_type", mime))
    private fun collection(items: List<Any>) = json(JSONObject().put("collection", JSONArray(items)))
    private fun playlist(id: String, title: String, songs: List<Song>, owner: String, album: Boolean) = JSONObject()
        .put("id", id.toLong()).put("title", title).put("track_count", songs.size).put("is_album", album)
        .put("user", JSONObject().put("username", owner))
    private fun error(status: Int) = json(JSONObject().put("errors", JSONArray().put(JSONObject().put("error_message", "$status"))), status)

    override fun handle(c: Call): Reply = synchronized(this) {
        val limit = c.params["limit"]?.toIntOrNull() ?: 50
        c.route("POST", "/oauth2/token")?.let { return json(JSONObject().put("access_token", Users.issue(c.params["username"] ?: "user"))) }
        c.route("GET", "/search/tracks")?.let { return collection(Catalog.searchSongs(SRC, c.params["q"].orEmpty()).take(limit).map { track(it) }) }
        c.route("GET", "/search/users")?.let { return collection(Catalog.searchArtists(SRC, c.params["q"].orEmpty()).take(limit).map(::user)) }
        c.route("GET", "/tracks/*")?.let { (id) -> return Catalog.song(SRC, id)?.let { json(track(it, c.origin())) } ?: error(404) }
        c.route("GET", "/tracks/*/related")?.let { (id) ->
            val s = Catalog.song(SRC, id) ?: return error(404)
            return collection(Catalog.related(SRC, s).take(limit).map { track(it) })
        }
        c.route("GET", "/media/*/*")?.let { (id) ->
            Catalog.song(SRC, id)?.takeIf { it.available(SRC) } ?: return error(404)
            return json(JSONObject().put("url", "${c.origin()}/audio/$SRC/$id"))
        }
        c.route("GET", "/playlists/*")?.let { (id) ->
            Catalog.playlists(SRC).find { it.id == id }?.let { p ->
                return json(playlist(p.id, p.title, p.songs, p.owner, false).put("tracks", JSONArray(p.songs.map { track(it) })))
            }
            val a = Catalog.album(SRC, id) ?: return error(404)
            val songs = a.songs.filter { SRC in it.ids }
            return json(playlist(id, a.title, songs, a.artist.name, true).put("tracks", JSONArray(songs.map { track(it) })))
        }
        c.route("GET", "/users/*")?.let { (id) -> return Catalog.artist(SRC, id)?.let { json(user(it)) } ?: error(404) }
        c.route("GET", "/users/*/toptracks")?.let { (id) ->
            val a = Catalog.artist(SRC, id) ?: return error(404)
            return collection(a.albums.flatMap { it.songs }.filter { SRC in it.ids }.take(limit).map { track(it) })
        }
        c.route("GET", "/users/*/albums")?.let { (id) ->
            val a = Catalog.artist(SRC, id) ?: return error(404)
            return collection(a.albums.filter { SRC in it.ids }.map { al -> playlist(al.ids[SRC]!!, al.title, al.songs.filter { SRC in it.ids }, a.name, true) })
        }

        // the signed-in user's
        val me = Users.name(c.header("Authorization")?.removePrefix("OAuth ")) ?: return error(401)
        val liked = likes.getOrPut(me) { LinkedHashMap() }
        c.route("GET", "/me/playlists")?.let { return collection(Catalog.playlists(SRC).map { playlist(it.id, it.title, it.songs, it.owner, false) }) }
        c.route("GET", "/me/track_likes")?.let {
            return collection(liked.entries.reversed().take(limit).mapNotNull { (id, at) ->
                Catalog.song(SRC, id)?.let { JSONObject().put("created_at", java.time.Instant.ofEpochMilli(at).toString()).put("track", track(it)) } })
        }
        c.route("PUT", "/me/track_likes/*")?.let { (id) -> liked[id] = System.currentTimeMillis(); return json(JSONObject()) }
        c.route("DELETE", "/me/track_likes/*")?.let { (id) -> liked.remove(id); return json(JSONObject()) }
        return notFound(c)
    }
}
