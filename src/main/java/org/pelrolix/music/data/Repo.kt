package org.pelrolix.music.data

import android.content.Context
import android.net.Uri
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.pelrolix.music.playback.Offline

/** Единственный вход в данные: настройки, клиенты сервисов, известные треки, лайки, статус, миксы, синхронизация. */
object Repo {
    /** Адрес подставного сервера (тесты, запуск); null на устройстве — клиенты ходят на свои адреса. */
    val server: String? get() = System.getProperty("nyao.server")

    lateinit var prefs: Prefs
    lateinit var ya: YandexApi
    lateinit var yt: YtMusicApi
    lateinit var sc: ScApi
    lateinit var vk: VkApi
    lateinit var lastfm: LastFm
    lateinit var cloud: Cloud
    lateinit var mixStore: MixStore

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var ready = false

    /** Один раз на процесс — кто бы ни позвал первым (приложение, активити, пуш-сервис). */
    @Synchronized
    fun init(context: Context) {
        if (ready) return
        val sp = context.applicationContext.getSharedPreferences("nyao", Context.MODE_PRIVATE)
        prefs = Prefs(sp)
        val s = server
        ya = if (s == null) YandexApi(sp) else YandexApi(sp, "$s/ya")
        yt = if (s == null) YtMusicApi(sp) else YtMusicApi(sp, "$s/yt")
        sc = if (s == null) ScApi(sp) else ScApi(sp, "$s/sc")
        vk = if (s == null) VkApi(sp) else VkApi(sp, "$s/vk")
        lastfm = if (s == null) LastFm(sp) else LastFm(sp, "$s/lastfm")
        cloud = if (s == null) Cloud(sp) else Cloud(sp, "$s/cloud")
        mixStore = MixStore(context.applicationContext.filesDir).also { it.onChange = { scope.launch { pushMixes() } } }
        _favourites.value = FavArtist.listFromJson(runCatching { JSONArray(sp.getString("artists", null)!!) }.getOrNull())
        ready = true
    }

    // ---- известные треки ----

    private val known = ConcurrentHashMap<String, Track>()

    /** Запоминает треки (поиск, списки, страницы) и отдаёт тот же список. */
    fun remember(list: List<Track>): List<Track> { list.forEach { known[it.id] = it }; return list }

    fun rememberTrack(t: Track) { known[t.id] = t }

    fun knownTracks(): Collection<Track> = known.values

    // ---- лайки и любимые исполнители ----

    internal val _liked = MutableStateFlow<Set<String>>(emptySet())
    val liked: StateFlow<Set<String>> = _liked

    /** Лайк в сервисе трека (SoundCloud — через очередь [flushScLikes]) и в облачном "likes". */
    suspend fun like(t: Track, on: Boolean) {
        when (t.source) {
            "ya" -> if (ya.loggedIn) ya.like(t.srcId, on)
            "yt" -> if (yt.loggedIn) yt.like(t.srcId, on)
            "vk" -> if (vk.loggedIn) vk.like(t.srcId, on)
            "sc" -> scQueue { it.put(t.srcId, on) }
        }
        rememberTrack(t)
        _liked.value = if (on) _liked.value + t.id else _liked.value - t.id
        pushStateForKey("likes")
    }

    /** Лайки SoundCloud копятся в prefs и уходят пачкой; неотправленные остаются до следующего раза. */
    suspend fun flushScLikes() {
        if (!sc.loggedIn) return
        val q = scQueue {}
        for (id in q.keys().asSequence().toList()) {
            val on = q.getBoolean(id)
            sc.like(id, on)
            // снимаем, только если за это время его не переключили
            scQueue { if (it.opt(id) == on) it.remove(id) }
        }
    }

    private fun scQueue(edit: (JSONObject) -> Unit): JSONObject = synchronized(this) {
        val q = runCatching { JSONObject(prefs.sp.getString("scLikes", null)!!) }.getOrDefault(JSONObject())
        edit(q)
        prefs.sp.edit().putString("scLikes", q.toString()).apply()
        q
    }

    private val _favourites = MutableStateFlow<List<FavArtist>>(emptyList())
    val favourites: StateFlow<List<FavArtist>> = _favourites

    private fun setFavourites(list: List<FavArtist>) {
        _favourites.value = list
        prefs.sp.edit().putString("artists", FavArtist.listToJson(list).toString()).apply()
    }

    suspend fun likeArtist(source: String, id: String?, name: String, cover: String?, on: Boolean) {
        val ref = "$source:${id ?: ""}"
        val rest = _favourites.value.filterNot { it.matches(source, id) }
        val list = if (!on) rest else listOf(FavArtist(ref, ref.takeIf { source == "ya" }, ref.takeIf { source == "yt" },
            name, cover, System.currentTimeMillis())) + rest
        setFavourites(list)
        if (source == "ya" && id != null) likeArtistCall(id, on)
        SaveFav(list)()
    }

    /** Лайкнутые в Яндексе исполнители — в любимые (FavArtist.merge). */
    suspend fun importYaArtists() {
        val list = FavArtist.merge(_favourites.value, ya.likedArtists())
        setFavourites(list)
        SaveFav(list)()
    }

    // ---- статус сервисов ----

    private val _status = MutableStateFlow(SvcStatus())
    val status: StateFlow<SvcStatus> = _status

    /** Свежий статус из облака; null, если не получилось. */
    suspend fun refreshStatus(): SvcStatus? = runCatching { cloud.status() }.getOrNull()?.also { _status.value = it }

    fun up(source: String): Boolean = source !in _status.value.outages

    /** Сервис отвечает и, где без входа нельзя (Яндекс, VK), вход есть. */
    fun usable(source: String): Boolean = up(source) && when (source) {
        "ya" -> ya.loggedIn
        "vk" -> vk.loggedIn
        "yt", "sc" -> true
        else -> false
    }

    // ---- поиск и страницы ----

    suspend fun searchArtists(q: String): List<SearchArtist> = YaSearchArtists(q)()
    suspend fun searchAlbums(q: String): List<Playlist> = YaSearchAlbums(q)()
    suspend fun ytArtistSearch(q: String): List<SearchArtist> = YtSearchArtists(q)()
    suspend fun ytAlbumSearch(q: String): List<Playlist> = YtSearchAlbums(q)()

    /** Поиск треков одного источника. */
    fun sourceLookup(source: String): suspend (String) -> List<Track> = when (source) {
        "ya" -> { q -> YaSearchTracks(q)() }
        "yt" -> { q -> ytSearch(q) }
        "sc" -> { q -> scSearch(q) }
        "vk" -> { q -> vkSearch(q) }
        else -> { _ -> emptyList() }
    }

    suspend fun searchIn(source: String, q: String): List<Track> = remember(sourceLookup(source)(q))

    /** Сам трек или его двойник на доступном сервисе. */
    suspend fun playable(t: Track): Track? = PlayableResolver.resolve(t)

    suspend fun artistPage(source: String, id: String?, name: String): ArtistPage? = when (source) {
        "ya" -> ya.artistPage(id, name)
        "yt" -> yt.artistPage(id, name)
        "sc" -> sc.artistPage(id, name)
        "vk" -> vk.artistPage(id, name)
        else -> null
    }?.also { remember(it.popular) }

    /** Треки плейлиста по его id: "offline", миксы, иначе сервис по префиксу. */
    suspend fun playlistTracks(id: String): List<Track> {
        val rest = id.substringAfter(':')
        return remember(when (id.substringBefore(':')) {
            Offline.PLAYLIST_ID -> Offline.state.value.tracks
            "mix" -> mixStore.get(id)?.tracks.orEmpty()
            "ya" -> ya.playlistTracks(rest)
            "yt" -> yt.playlistTracks(rest)
            "sc" -> sc.playlistTracks(rest)
            "vk" -> vk.playlistTracks(rest)
            else -> emptyList()
        })
    }

    // ---- синхронизация с облаком ----

    /** Что хранится в облаке под ключом: "likes" (известные лайкнутые треки), "mixes", "artists". */
    fun stateData(key: String): JSONArray = when (key) {
        "likes" -> JSONArray().also { a -> _liked.value.mapNotNull { known[it] }.forEach { a.put(trackToJson(it)) } }
        "mixes" -> mixStore.toJson()
        "artists" -> FavArtist.listToJson(_favourites.value)
        else -> JSONArray()
    }

    /** Забирает каждый ключ, сливает со здешним, отправляет обратно, если облаку чего-то не хватало. Отдаёт изменившиеся здесь ключи. */
    suspend fun syncCloud(): List<String> {
        if (!cloud.loggedIn) return emptyList()
        val changed = ArrayList<String>()
        for (key in listOf("likes", "mixes", "artists")) {
            val remote = arr(cloud.pullState(key), "data") ?: JSONArray()
            val before = stateData(key).toString()
            when (key) {
                "likes" -> _liked.value = _liked.value + remember(remote.objects().mapNotNull { trackFromJson(it) }).map { it.id }
                "mixes" -> mixStore.set(mixStore.merge(mixStore.mixes.value, mixStore.fromJson(remote)), push = false)
                "artists" -> setFavourites(FavArtist.merge(_favourites.value, FavArtist.listFromJson(remote)))
            }
            val after = stateData(key).toString()
            if (after != before) changed += key
            if (after != remote.toString()) pushStateForKey(key)
        }
        return changed
    }

    // ---- перенос, потоки, вход ----

    data class TransferResult(
        val matched: Int = 0,
        val total: Int = 0,
        val unmatched: List<Track> = emptyList(),
        val playlistId: String? = null,
    )

    suspend fun transfer(tracks: List<Track>, title: String, to: String,
                         onProgress: (done: Int, total: Int, found: Int) -> Unit): TransferResult =
        coroutineScope { transferTracks(tracks, title, to, onProgress) }

    data class Resolved(val url: String, val userAgent: String?)

    /** nyao://источник/id → ссылка на поток и user agent клиента. Блокирует: зовётся из потока загрузки плеера. */
    fun resolve(uri: Uri): Resolved = runBlocking(Dispatchers.IO) {
        val source = uri.host.orEmpty()
        val id = uri.pathSegments.firstOrNull().orEmpty()
        val (url, ua) = when (source) {
            "ya" -> ResolveUrl(id)() to ya.userAgent
            "yt" -> yt.streamUrl(id) to yt.userAgent
            "sc" -> sc.streamUrl(id) to sc.userAgent
            "vk" -> vk.streamUrl(id) to vk.userAgent
            else -> null to null
        }
        Resolved(url ?: throw ApiException("Нет ссылки на поток: $uri"), ua)
    }

    fun setYandexToken(token: String) { ya.token = token }
    fun setScToken(token: String) { sc.token = token }
    fun setYtCookie(cookie: String) { yt.cookie = cookie }
}
