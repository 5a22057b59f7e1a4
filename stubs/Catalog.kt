package org.pelrolix.music.stubs

import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The music catalogue the stand-ins of Yandex Music, YouTube Music, SoundCloud and VK answer from
 * (stubs/catalog.json): artists, albums and songs, each song under its own id and spelling on every
 * source that has it, plus a few editorial playlists. Also the stand-in sign-in shared by them.
 */
object Catalog {
    class Artist(val name: String, val ids: Map<String, String>, val listeners: Long, val genre: String) {
        val albums = ArrayList<Album>()
    }
    class Album(val title: String, val ids: Map<String, String>, val artist: Artist, val daysAgo: Long) {
        val songs = ArrayList<Song>()
        val date: LocalDate get() = LocalDate.now(ZoneOffset.UTC).minusDays(daysAgo)
    }
    class Song(val key: String, val ids: Map<String, String>, val album: Album, private val o: JSONObject) {
        val artist get() = album.artist
        private fun on(src: String) = o.optJSONObject("as")?.optJSONObject(src)
        fun title(src: String): String = on(src)?.optString("title")?.ifEmpty { null } ?: o.getString("title")
        fun artistName(src: String): String = on(src)?.optString("artist")?.ifEmpty { null } ?: artist.name
        fun duration(src: String): Int = on(src)?.optInt("duration", 0)?.takeIf { it > 0 } ?: o.getInt("duration")
        fun available(src: String): Boolean = on(src)?.optBoolean("available", true) ?: true
    }
    class Playlist(val source: String, val id: String, val title: String, val owner: String, val songs: List<Song>)

    val artists = ArrayList<Artist>()
    val playlists = ArrayList<Playlist>()

    init {
        // read from the project directory, where the tests and the start command run
        val root = JSONObject(File("stubs/catalog.json").readText())
        val a = root.getJSONArray("artists")
        for (i in 0 until a.length()) {
            val ao = a.getJSONObject(i)
            val artist = Artist(ao.getString("name"), ids(ao), ao.optLong("listeners"), ao.optString("genre"))
            val albums = ao.getJSONArray("albums")
            for (j in 0 until albums.length()) {
                val alo = albums.getJSONObject(j)
                val album = Album(alo.getString("title"), ids(alo), artist, alo.optLong("daysAgo"))
                val songs = alo.getJSONArray("tracks")
                for (k in 0 until songs.length()) songs.getJSONObject(k).let { album.songs += Song(it.getString("key"), ids(it), album, it) }
                artist.albums += album
            }
            artists += artist
        }
        val p = root.getJSONArray("playlists")
        for (i in 0 until p.length()) p.getJSONObject(i).let { o ->
            val keys = o.getJSONArray("tracks")
            playlists += Playlist(o.getString("source"), o.getString("id"), o.getString("title"), o.getString("owner"),
                (0 until keys.length()).mapNotNull { byKey(keys.getString(it)) })
        }
    }

    private fun ids(o: JSONObject): Map<String, String> =
        o.getJSONObject("ids").let { ids -> ids.keys().asSequence().associateWith { ids.getString(it) } }

    fun byKey(key: String): Song? = artists.flatMap { it.albums }.flatMap { it.songs }.find { it.key == key }

    /** The songs [src] has. */
    fun songs(src: String): List<Song> = artists.flatMap { it.albums }.flatMap { it.songs }.filter { src in it.ids }
    fun song(src: String, id: String): Song? = songs(src).find { it.ids[src] == id }
    fun albums(src: String): List<Album> = artists.flatMap { it.albums }.filter { src in it.ids }
    fun album(src: String, id: String): Album? = albums(src).find { it.ids[src] == id }
    fun artist(src: String, id: String): Artist? = artists.find { it.ids[src] == id }
    fun playlists(src: String): List<Playlist> = playlists.filter { it.source == src }

    private fun words(s: String) = s.lowercase().replace('ё', 'е').split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    /** How many of [q]'s words start a word of [text]; a hit needs at least half of them. */
    private fun score(q: List<String>, text: String): Int = words(text).let { w -> q.count { x -> w.any { it.startsWith(x) } } }
    private fun <T> find(q: String, items: List<T>, text: (T) -> String): List<T> {
        val qw = words(q)
        if (qw.isEmpty()) return emptyList()
        return items.map { it to score(qw, text(it)) }.filter { it.second * 2 >= qw.size }.sortedByDescending { it.second }.map { it.first }
    }
    fun searchSongs(src: String, q: String) = find(q, songs(src)) { "${it.artistName(src)} ${it.title(src)} ${it.album.title}" }
    fun searchArtists(src: String, q: String) = find(q, artists.filter { src in it.ids }) { it.name }
    fun searchAlbums(src: String, q: String) = find(q, albums(src)) { "${it.artist.name} ${it.title}" }

    /** Radio and related: the other songs of the seed's artist or album, leaving out [skip] (ids on [src]). */
    fun related(src: String, seed: Song, skip: Collection<String> = emptyList()): List<Song> =
        songs(src).filter { it !== seed && (it.artist === seed.artist || it.album === seed.album) && it.ids[src] !in skip }
}

/** Stand-in sign-in: a token issued for a name stands for that user; state is kept per name. */
object Users {
    private val names = ConcurrentHashMap<String, String>()
    private val numbers = LinkedHashMap<String, Int>()

    fun issue(name: String): String = "${name.filter { it.isLetterOrDigit() }}.${UUID.randomUUID().toString().take(8)}".also { names[it] = name }
    fun name(token: String?): String? = token?.let { names[it] }
    /** A stable numeric id per user (Yandex uid, VK user id). */
    @Synchronized
    fun number(name: String): Int = numbers.getOrPut(name) { 100_000 + numbers.size }
    @Synchronized
    fun byNumber(n: String): String? = numbers.entries.find { it.value.toString() == n }?.key
}

/** The address this call reached the stand-in at, for the stream links it gives. */
fun Stub.Call.origin(): String = "http://" + (header("Host") ?: "127.0.0.1")

/** The path's "*" segments when the method and the path fit [pattern], else null. */
fun Stub.Call.route(m: String, pattern: String): List<String>? =
    if (method != m) null else Regex(pattern.replace(".", "\\.").replace("*", "([^/]+)")).matchEntire(path)?.groupValues?.drop(1)
