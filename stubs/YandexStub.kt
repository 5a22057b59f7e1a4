/*
 * Serves Yandex-shaped {"result"} answers from the shared Catalog under the "ya" source, inside
 * one synchronized handler that tries its routes in order. Search, albums, tracks, artists, rotor
 * and public playlist reads need no token. From the account status route on, the OAuth header must
 * name a Users user, and the rest of the path must start with /users/<that user's number>, or the
 * answer is 403. A rotor session maps a random id to its seed song, so each later batch comes from
 * Catalog.related on that seed and the queue sent with it. Created playlists get kinds counting up
 * from 1001 and bump their revision on every change-relative call. Likes keep their time and are
 * listed newest first.
 */
package org.pelrolix.music.stubs

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.pelrolix.music.stubs.Catalog.Song

/**
 * Stands in for the Yandex Music API (YandexApi, prefix /ya): search, the user's playlists and
 * likes, albums, artists and their releases, the rotor ("Моя волна") sessions and the stream links.
 * Answers are {"result": …}; the user is the one [Users] issued the `Authorization: OAuth <token>` for.
 * Stand-in sign-in: `POST /token` with form `username` gives {"access_token"}.
 */
object YandexStub : Stub() {
    private const val SRC = "ya"
    private class UserPlaylist(val kind: String, val title: String, val tracks: MutableList<String> = ArrayList(), var revision: Int = 1)
    private val likes = HashMap<String, LinkedHashMap<String, Long>>()        // user → track id → liked at
    private val artistLikes = HashMap<String, LinkedHashMap<String, Long>>()  // user → artist id → liked at
    private val lists = HashMap<String, MutableList<UserPlaylist>>()          // user → created playlists
    private val sessions = HashMap<String, Song>()                            // rotor session → seed

    private fun result(v: Any) = json(JSONObject().put("result", v))
    private fun error(status: Int, name: String) = json(JSONObject().put("error", JSONObject().put("name", name)), status)
    private fun iso(ms: Long) = java.time.Instant.ofEpochMilli(ms).toString()

    private fun track(s: Song) = JSONObject().put("id", s.ids[SRC]).put("title", s.title(SRC))
        .put("durationMs", s.duration(SRC) * 1000).put("available", s.available(SRC))
        .put("artists", JSONArray().put(JSONObject().put("id", s.artist.ids[SRC]).put("name", s.artistName(SRC))))
        .put("albums", JSONArray().put(album(s.album)))

    private fun album(a: Catalog.Album) = JSONObject().put("id", a.ids[SRC]).put("title", a.title)
        .put("genre", a.artist.genre).put("year", a.date.year).put("releaseDate", "${a.date}T00:00:00+03:00")
        .put("trackCount", a.songs.count { SRC in it.ids })
        .put("artists", JSONArray().put(artist(a.artist)))

    private fun artist(a: Catalog.Artist) = JSONObject().put("id", a.ids[SRC]).put("name", a.name)

    private fun tracks(ids: Collection<String>) = JSONArray(ids.mapNotNull { Catalog.song(SRC, it)?.let(::track) })
    private fun sequence(songs: List<Song>) =
        JSONArray(songs.take(3).map { JSONObject().put("type", "track").put("track", track(it)) })

    private fun playlist(uid: String, login: String, kind: String, title: String, ids: List<String>) = JSONObject()
        .put("kind", kind).put("title", title).put("trackCount", ids.size)
        .put("owner", JSONObject().put("uid", uid).put("login", login))
    private fun JSONObject.withTracks(ids: List<String>) =
        put("tracks", JSONArray(ids.mapNotNull { id -> Catalog.song(SRC, id)?.let { JSONObject().put("id", id).put("track", track(it)) } }))

    override fun handle(c: Call): Reply = synchronized(this) {
        c.route("POST", "/token")?.let {
            return json(JSONObject().put("access_token", Users.issue(c.params["username"] ?: "user")).put("token_type", "bearer"))
        }
        c.route("GET", "/search")?.let {
            val q = c.params["text"].orEmpty()
            val r = JSONObject()
            when (c.params["type"]) {
                "artist" -> r.put("artists", JSONObject().put("results", JSONArray(Catalog.searchArtists(SRC, q).map(::artist))))
                "album" -> r.put("albums", JSONObject().put("results", JSONArray(Catalog.searchAlbums(SRC, q).map(::album))))
                else -> r.put("tracks", JSONObject().put("results", JSONArray(Catalog.searchSongs(SRC, q).map(::track))))
            }
            return result(r)
        }
        c.route("GET", "/albums/*/with-tracks")?.let { (id) ->
            val a = Catalog.album(SRC, id) ?: return error(404, "not-found")
            return result(album(a).put("volumes", JSONArray().put(JSONArray(a.songs.filter { SRC in it.ids }.map(::track)))))
        }
        c.route("POST", "/tracks")?.let { return result(tracks(c.params["track-ids"].orEmpty().split(','))) }
        c.route("GET", "/tracks/*")?.let { (id) -> return result(tracks(listOf(id))) }
        c.route("GET", "/tracks/*/download-info")?.let { (id) ->
            val s = Catalog.song(SRC, id)?.takeIf { it.available(SRC) } ?: return result(JSONArray())
            // Every codec's directLink points straight at this server's /audio stream, whereas the
            // Yandex Music API gives each entry a downloadInfoUrl that the client must fetch to
            // build the link.
            val link = "${c.origin()}/audio/$SRC/$id"
            return result(JSONArray().put(JSONObject().put("codec", "aac").put("bitrateInKbps", 64).put("directLink", link))
                .put(JSONObject().put("codec", "mp3").put("bitrateInKbps", 320).put("directLink", link).put("title", s.title(SRC))))
        }
        c.route("GET", "/artists/*/brief-info")?.let { (id) ->
            val a = Catalog.artist(SRC, id) ?: return error(404, "not-found")
            val albums = a.albums.filter { SRC in it.ids }
            return result(JSONObject().put("artist", artist(a)).put("stats", JSONObject().put("lastMonthListeners", a.listeners))
                .put("popularTracks", JSONArray(albums.flatMap { it.songs }.filter { SRC in it.ids }.take(5).map(::track)))
                .put("albums", JSONArray(albums.map(::album))))
        }
        c.route("GET", "/artists/*/direct-albums")?.let { (id) ->
            val a = Catalog.artist(SRC, id) ?: return error(404, "not-found")
            val page = c.params["page"]?.toIntOrNull() ?: 0
            val size = c.params["page-size"]?.toIntOrNull() ?: 20
            val all = a.albums.filter { SRC in it.ids }.sortedByDescending { it.date }
            return result(JSONObject().put("albums", JSONArray(all.drop(page * size).take(size).map(::album)))
                .put("pager", JSONObject().put("page", page).put("perPage", size).put("total", all.size)))
        }
        c.route("POST", "/rotor/session/new")?.let {
            val seed = c.json().optJSONArray("seeds")?.optString(0).orEmpty().removePrefix("track:")
            val s = Catalog.song(SRC, seed) ?: return error(400, "bad-seed")
            val sid = UUID.randomUUID().toString()
            sessions[sid] = s
            return result(JSONObject().put("radioSessionId", sid).put("batchId", "$sid.0").put("sequence", sequence(Catalog.related(SRC, s))))
        }
        c.route("POST", "/rotor/session/*/tracks")?.let { (sid) ->
            val seed = sessions[sid] ?: return error(404, "session-not-found")
            val queue = c.json().optJSONArray("queue")?.let { q -> (0 until q.length()).map { q.optString(it) } }.orEmpty()
            return result(JSONObject().put("radioSessionId", sid).put("sequence", sequence(Catalog.related(SRC, seed, queue))))
        }
        c.route("GET", "/users/*/playlists/*")?.takeIf { it[1] != "list" }?.let { (owner, kind) ->
            Catalog.playlists(SRC).find { it.id == "$owner:$kind" }?.let { p ->
                val ids = p.songs.map { it.ids[SRC]!! }
                return result(playlist(owner, p.owner, kind, p.title, ids).withTracks(ids))
            }
            val user = Users.byNumber(owner) ?: return error(404, "not-found")
            val p = lists[user]?.find { it.kind == kind } ?: return error(404, "not-found")
            return result(playlist(owner, user, kind, p.title, p.tracks).withTracks(p.tracks).put("revision", p.revision))
        }

        // everything below is the signed-in user's
        val me = Users.name(c.header("Authorization")?.removePrefix("OAuth ")) ?: return error(401, "session-expired")
        val uid = Users.number(me).toString()
        c.route("GET", "/account/status")?.let {
            return result(JSONObject().put("account", JSONObject().put("uid", uid).put("login", me)))
        }
        val path = c.path.removePrefix("/users/$uid")
        if (path == c.path) return error(403, "forbidden")
        val mine = lists.getOrPut(me) { ArrayList() }
        val liked = likes.getOrPut(me) { LinkedHashMap() }
        val likedArtists = artistLikes.getOrPut(me) { LinkedHashMap() }
        when {
            c.method == "GET" && path == "/playlists/list" -> return result(JSONArray(
                Catalog.playlists(SRC).map { p -> p.id.split(':').let { playlist(it[0], p.owner, it[1], p.title, p.songs.map { s -> s.ids[SRC]!! }) } } +
                    mine.map { playlist(uid, me, it.kind, it.title, it.tracks) }))
            c.method == "POST" && path == "/playlists/create" -> {
                val p = UserPlaylist((1000 + mine.size + 1).toString(), c.params["title"] ?: "Плейлист")
                mine += p
                return result(playlist(uid, me, p.kind, p.title, p.tracks).put("revision", p.revision))
            }
            c.method == "POST" && path.matches(Regex("/playlists/\\d+/change-relative")) -> {
                val p = mine.find { it.kind == path.split('/')[2] } ?: return error(404, "not-found")
                val diff = JSONArray(c.params["diff"] ?: "[]")
                for (i in 0 until diff.length()) diff.getJSONObject(i).takeIf { it.optString("op") == "insert" }?.let { op ->
                    val ids = op.getJSONArray("tracks").let { t -> (0 until t.length()).map { t.getJSONObject(it).getString("id") } }
                    p.tracks.addAll(op.optInt("at").coerceIn(0, p.tracks.size), ids)
                }
                p.revision++
                return result(playlist(uid, me, p.kind, p.title, p.tracks).put("revision", p.revision))
            }
            c.method == "GET" && path == "/likes/tracks" -> return result(JSONObject().put("library", JSONObject().put("uid", uid)
                .put("tracks", JSONArray(liked.entries.reversed().map { (id, at) ->
                    JSONObject().put("id", id).put("albumId", Catalog.song(SRC, id)?.album?.ids?.get(SRC)).put("timestamp", iso(at)) }))))
            c.method == "GET" && path == "/likes/artists" -> return result(JSONArray(likedArtists.entries.reversed().mapNotNull { (id, at) ->
                Catalog.artist(SRC, id)?.let { JSONObject().put("timestamp", iso(at)).put("artist", artist(it)) } }))
            c.method == "POST" && path.startsWith("/likes/") -> {
                val (what, op) = path.removePrefix("/likes/").split('/')
                val store = if (what == "artists") likedArtists else liked
                val ids = c.params[if (what == "artists") "artist-ids" else "track-ids"].orEmpty().split(',').filter { it.isNotEmpty() }
                ids.forEach { if (op == "add-multiple") store[it] = System.currentTimeMillis() else store.remove(it) }
                return result(JSONObject().put("revision", store.size))
            }
        }
        return notFound(c)
    }
}
