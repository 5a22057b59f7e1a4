/*
 * Serves YouTube Music-shaped JSON from the shared Catalog under the "yt" source, inside one
 * synchronized handler keyed by the endpoint after /youtubei/v1/. The user comes from the SID
 * value in the Cookie header, resolved through Users. Search, next and player work without it,
 * while likes, playlist creation and browse's library pages answer 401 when it is missing. Liked
 * video ids and created playlists live in memory per user. Browse turns a browseId into library
 * lists, home shelves, a playlist, an album or an artist, checked in that order.
 */
package org.pelrolix.music.stubs

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.pelrolix.music.stubs.Catalog.Song

/**
 * Stands in for YouTube Music's internal API (YtMusicApi, prefix /yt): `POST /youtubei/v1/<endpoint>`
 * with a JSON body, answered in a flattened form (songs, playlists, albums, artists, home shelves,
 * radio, the player's stream formats). The user is the one [Users] issued the cookie's `SID` for.
 * Stand-in sign-in: `POST /signin` with form `name` gives {"cookie"}.
 */
object YtMusicStub : Stub() {
    private const val SRC = "yt"
    private class UserPlaylist(val id: String, val title: String, val videoIds: List<String>)
    private val likes = HashMap<String, LinkedHashSet<String>>()      // user → liked video ids
    private val lists = HashMap<String, MutableList<UserPlaylist>>()  // user → created playlists

    private fun song(s: Song) = JSONObject().put("videoId", s.ids[SRC]).put("title", s.title(SRC))
        .put("artists", JSONArray().put(JSONObject().put("name", s.artistName(SRC)).put("id", s.artist.ids[SRC])))
        .put("album", JSONObject().put("name", s.album.title).put("id", s.album.ids[SRC]))
        .put("duration", s.duration(SRC)).put("isAvailable", s.available(SRC))
    private fun songs(list: List<Song>) = JSONArray(list.map(::song))
    private fun album(a: Catalog.Album) = JSONObject().put("browseId", a.ids[SRC]).put("title", a.title)
        .put("count", a.songs.count { SRC in it.ids }).put("author", a.artist.name).put("year", a.date.year)
    private fun playlist(id: String, title: String, count: Int, author: String) =
        JSONObject().put("playlistId", id).put("title", title).put("count", count).put("author", author)
    private fun items(a: JSONArray) = JSONObject().put("items", a)

    override fun handle(c: Call): Reply = synchronized(this) {
        c.route("POST", "/signin")?.let { return json(JSONObject().put("cookie", "SID=${Users.issue(c.params["name"] ?: "user")}; PREF=hl=ru")) }
        val endpoint = c.route("POST", "/youtubei/v1/*")?.first() ?: c.route("POST", "/youtubei/v1/*/*")?.joinToString("/") ?: return notFound(c)
        val b = c.json()
        val me = Users.name(Regex("""(?:^|;\s*)SID=([^;]+)""").find(c.header("Cookie").orEmpty())?.groupValues?.get(1))
        val liked = me?.let { likes.getOrPut(it) { LinkedHashSet() } }
        val mine = me?.let { lists.getOrPut(it) { ArrayList() } }
        val signIn = json(JSONObject().put("error", JSONObject().put("code", 401).put("message", "Sign in required")), 401)
        return when (endpoint) {
            "search" -> {
                val q = b.optString("query")
                json(items(when (b.optString("filter")) {
                    "artists" -> JSONArray(Catalog.searchArtists(SRC, q).map { JSONObject().put("browseId", it.ids[SRC]).put("name", it.name) })
                    "albums" -> JSONArray(Catalog.searchAlbums(SRC, q).map(::album))
                    else -> songs(Catalog.searchSongs(SRC, q))
                }))
            }
            "browse" -> browse(b.optString("browseId"), liked, mine) ?: if (me == null) signIn else notFound(c)
            "next" -> {
                val seed = Catalog.song(SRC, b.optString("videoId")) ?: return notFound(c)
                json(items(songs(Catalog.related(SRC, seed))).put("playlistId", b.optString("playlistId")))
            }
            "player" -> {
                val id = b.optString("videoId")
                val s = Catalog.song(SRC, id)?.takeIf { it.available(SRC) }
                    ?: return json(JSONObject().put("playabilityStatus", JSONObject().put("status", "UNPLAYABLE")))
                // Both formats carry the same audio URL here, while on YouTube itag 137 is a
                // video-only 1080p stream with a URL of its own.
                val url = "${c.origin()}/audio/$SRC/$id"
                json(JSONObject().put("videoDetails", JSONObject().put("videoId", id).put("title", s.title(SRC)))
                    .put("playabilityStatus", JSONObject().put("status", "OK"))
                    .put("streamingData", JSONObject().put("adaptiveFormats", JSONArray()
                        .put(JSONObject().put("itag", 137).put("mimeType", "video/mp4; codecs=\"avc1.640028\"").put("bitrate", 4_000_000).put("url", url))
                        .put(JSONObject().put("itag", 140).put("mimeType", "audio/mp4; codecs=\"mp4a.40.2\"").put("bitrate", 130_000).put("url", url)))))
            }
            "like/like", "like/removelike" -> {
                liked ?: return signIn
                val id = b.optJSONObject("target")?.optString("videoId").orEmpty()
                if (endpoint == "like/like") liked += id else liked -= id
                json(JSONObject())
            }
            "playlist/create" -> {
                mine ?: return signIn
                val ids = b.optJSONArray("videoIds")?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty()
                val p = UserPlaylist("PL" + UUID.randomUUID().toString().replace("-", "").take(16), b.optString("title"), ids)
                mine += p
                json(JSONObject().put("playlistId", p.id))
            }
            else -> notFound(c)
        }
    }

    /** Library lists, playlists, albums, artists and home; null when not found (or needs sign-in). */
    private fun browse(id: String, liked: Set<String>?, mine: List<UserPlaylist>?): Reply? {
        val editorial = Catalog.playlists(SRC)
        when {
            id == "FEmusic_liked_playlists" -> return json(items(JSONArray(
                editorial.map { playlist(it.id, it.title, it.songs.size, it.owner) } +
                    (mine ?: return null).map { playlist(it.id, it.title, it.videoIds.size, "Вы") })))
            id == "VLLM" -> return json(items(songs((liked ?: return null).reversed().mapNotNull { Catalog.song(SRC, it) })))
            id == "FEmusic_home" -> {
                val seeds = liked.orEmpty().mapNotNull { Catalog.song(SRC, it) }
                val picks = (seeds.flatMap { Catalog.related(SRC, it, liked.orEmpty()) }.distinct().ifEmpty { Catalog.songs(SRC) }).take(8)
                return json(JSONObject().put("sections", JSONArray()
                    .put(JSONObject().put("title", "Быстрый выбор").put("items", songs(picks)))
                    .put(JSONObject().put("title", "Альбомы для вас").put("items", JSONArray(Catalog.albums(SRC).sortedByDescending { it.date }.map(::album))))
                    .put(JSONObject().put("title", "Плейлисты").put("items", JSONArray(editorial.map { playlist(it.id, it.title, it.songs.size, it.owner) })))))
            }
            id.startsWith("VL") -> {
                val pid = id.removePrefix("VL")
                val list = editorial.find { it.id == pid }?.songs ?: mine?.find { it.id == pid }?.videoIds?.mapNotNull { Catalog.song(SRC, it) } ?: return null
                return json(items(songs(list)))
            }
        }
        Catalog.album(SRC, id)?.let { a -> return json(album(a).put("items", songs(a.songs.filter { SRC in it.ids }))) }
        val a = Catalog.artist(SRC, id) ?: return null
        val albums = a.albums.filter { SRC in it.ids }
        return json(JSONObject().put("title", a.name).put("monthlyListeners", a.listeners)
            .put("songs", songs(albums.flatMap { it.songs }.filter { SRC in it.ids }.take(5)))
            .put("albums", JSONArray(albums.map(::album))))
    }
}
