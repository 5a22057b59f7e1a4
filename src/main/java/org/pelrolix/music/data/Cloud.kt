package org.pelrolix.music.data

import android.content.SharedPreferences
import android.os.Build
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's own backend: account (Telegram sign-in), synced state, play history and stats,
 * friends and inbox, "together" rooms, Connect devices and live events.
 * Every request carries the token (when signed in) and this device's id and name.
 * Relations are raw strings: none, sent (my request), incoming, friends, blocked (by me), self.
 */
class Cloud(private val prefs: SharedPreferences, private val base: String = DEFAULT_BASE) {
    private val http = OkHttpClient.Builder().readTimeout(45, TimeUnit.SECONDS).build()

    var token: String?
        get() = prefs.getString("cloud_token", null)
        set(v) { prefs.edit().apply { if (v == null) remove("cloud_token") else putString("cloud_token", v) }.apply() }
    val loggedIn: Boolean get() = token != null

    /** This install's id on the backend (Connect, devices list, event queue). */
    val deviceId: String = prefs.getString("cloud_device", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("cloud_device", it).apply() }
    private val deviceName = listOf(Build.MANUFACTURER, Build.MODEL).filter { !it.isNullOrBlank() }.joinToString(" ").ifBlank { "Android" }

    private val _user = MutableStateFlow(prefs.getString("cloud_user", null)?.let { runCatching { parseUser(JSONObject(it)) }.getOrNull() })
    /** The signed-in user as last seen (kept in prefs so it is there before the network). */
    val user: StateFlow<CloudUser?> = _user

    // ---- HTTP ----

    internal suspend fun call(method: String, path: String, body: Any? = null): JSONObject {
        val rb = body?.toString()?.toRequestBody(JSON_TYPE)
            ?: if (method == "POST" || method == "PUT") "{}".toRequestBody(JSON_TYPE) else null
        val req = Request.Builder().url(base + path).method(method, rb)
            .header("X-Device-Id", deviceId).header("X-Device-Name", deviceName).header("X-Platform", "android")
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .build()
        val text = withContext(Dispatchers.IO) {
            http.newCall(req).await().use { r ->
                val t = r.body?.string().orEmpty()
                if (!r.isSuccessful) {
                    val msg = runCatching { JSONObject(t).optString("error") }.getOrNull()
                    throw ApiException(msg?.ifBlank { null } ?: "Сервер ответил ${r.code}", r.code)
                }
                t
            }
        }
        return if (text.isBlank()) JSONObject() else JSONObject(text)
    }

    // The call is cancelled with the coroutine (the events long poll must stop on Live.release).
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) { if (cont.isCancelled) response.close() else cont.resume(response) }
            override fun onFailure(call: Call, e: IOException) { if (!cont.isCancelled) cont.resumeWithException(e) }
        })
    }

    private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

    // ---- Account ----

    /** A Telegram sign-in started: the code to wait on and the page the user opens. */
    data class Login(val code: String, val url: String)

    suspend fun loginStart(): Login = call("POST", "/auth/telegram/start").let { Login(it.getString("code"), it.getString("url")) }

    /** Waits (polling) until the user confirms [code] in Telegram; then signs in and returns the user. */
    suspend fun loginWait(code: String, timeoutMs: Long = 5 * 60_000L): CloudUser {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            val t = call("GET", "/auth/telegram/poll?code=${enc(code)}").str("token")
            if (t != null) { token = t; return me() }
            delay(2000)
        }
        throw ApiException("Вход не подтверждён")
    }

    suspend fun loginCancel(code: String) { runCatching { call("POST", "/auth/telegram/cancel?code=${enc(code)}") } }

    suspend fun me(): CloudUser {
        val o = call("GET", "/me")
        prefs.edit().putString("cloud_user", o.toString()).apply()
        return parseUser(o).also { _user.value = it }
    }

    suspend fun logout() {
        runCatching { call("POST", "/auth/logout") }
        token = null
        prefs.edit().remove("cloud_user").apply()
        _user.value = null
    }

    suspend fun status(): SvcStatus {
        val o = call("GET", "/status")
        val m = o.optJSONObject("maintenance") ?: JSONObject()
        return SvcStatus(
            Maintenance(m.optBoolean("active"), m.optString("title"), m.optString("text"), m.optString("until")),
            strings(o.optJSONArray("outages")),
        )
    }

    suspend fun setPushToken(t: String) { call("POST", "/push-token", JSONObject().put("token", t)) }

    // ---- Live events ----

    /** Events after [cursor] (long poll): the next cursor and the batch, oldest first. */
    suspend fun events(cursor: Long): Pair<Long, List<JSONObject>> {
        val o = call("GET", "/events?cursor=$cursor&wait=25")
        return o.optLong("cursor", cursor) to o.optJSONArray("events").objects()
    }

    /** What this device plays now, for Connect on the account's other devices and for friends. */
    suspend fun pushNow(track: Track?, positionSec: Double, playing: Boolean, queue: HandoffQueue? = null, volume: Double? = null) {
        call("POST", "/now", JSONObject().put("track", track?.let { trackToJson(it) } ?: JSONObject.NULL)
            .put("position", positionSec).put("playing", playing)
            .put("queue", queue?.let { q ->
                JSONObject().put("tracks", JSONArray(q.tracks.map { trackToJson(it) })).put("index", q.index)
                    .put("label", q.label).put("mode", q.mode)
            } ?: JSONObject.NULL)
            .put("volume", volume ?: JSONObject.NULL))
    }

    // ---- Synced state ----

    /** Stores [data] (a JSONArray or JSONObject) under [key] for this account. */
    suspend fun pushState(key: String, data: Any) { call("PUT", "/state/${enc(key)}", JSONObject().put("data", data)) }

    /** The stored entry of [key] — `{"data": what was pushed, "at": epoch ms}` — or null if none. */
    suspend fun pullState(key: String): JSONObject? = call("GET", "/state/${enc(key)}").takeIf { it.has("data") }

    // ---- Play history ----

    private val pending = JSONArray(prefs.getString("cloud_plays", null) ?: "[]")

    /** Logs a play of [track] (listened [seconds]); sent at once, kept for [flush] when offline. */
    suspend fun logPlay(track: Track, seconds: Int) {
        synchronized(pending) {
            pending.put(JSONObject().put("track", trackToJson(track)).put("at", System.currentTimeMillis()).put("seconds", seconds))
            prefs.edit().putString("cloud_plays", pending.toString()).apply()
        }
        runCatching { flush() }
    }

    /** Sends the plays not yet sent. */
    suspend fun flush() {
        if (!loggedIn) return
        val batch = synchronized(pending) { JSONArray(pending.toString()) }
        if (batch.length() == 0) return
        call("POST", "/plays", JSONObject().put("plays", batch))
        synchronized(pending) {
            repeat(batch.length()) { pending.remove(0) }
            prefs.edit().putString("cloud_plays", pending.toString()).apply()
        }
    }

    suspend fun recent(): List<Track> = call("GET", "/history/recent").optJSONArray("tracks").objects().mapNotNull { parseTrack(it) }
    suspend fun recentIds(): Set<String> = recent().mapTo(LinkedHashSet()) { it.id }

    /** The most played tracks of the last [days] days with their play counts, at most [limit]. */
    suspend fun top(days: Int, limit: Int = 30): List<Pair<Track, Int>> =
        call("GET", "/history/top?days=$days&limit=$limit").optJSONArray("items").objects().mapNotNull { o ->
            parseTrack(o.optJSONObject("track"))?.let { it to o.optInt("plays") }
        }

    /**
     * Stats of [period] (day, week, month, year, all or a number of days):
     * `{minutes, plays, artists: [{name, cover, minutes, tracks, plays}], tracks: [{track, plays}]}`.
     */
    suspend fun stats(period: String): JSONObject = call("GET", "/stats?period=${enc(period)}")

    // ---- Friends ----

    suspend fun friends(): List<Friend> = call("GET", "/friends").optJSONArray("friends").objects().map { parseFriend(it) }

    /** Friend requests: (incoming, sent). */
    suspend fun requests(): Pair<List<UserCard>, List<UserCard>> = call("GET", "/friends/requests").let {
        it.optJSONArray("incoming").objects().map { o -> parseCard(o) } to it.optJSONArray("sent").objects().map { o -> parseCard(o) }
    }

    /** Asks [nick] or [id] to be friends; returns the relation ("friends" when they had asked too). */
    suspend fun requestFriend(nick: String? = null, id: String? = null): String =
        call("POST", "/friends/request", JSONObject().put("nick", nick ?: JSONObject.NULL).put("id", id ?: JSONObject.NULL)).optString("relation")

    suspend fun acceptFriend(id: String) { call("POST", "/friends/${enc(id)}/accept") }

    /** Ends a friendship, declines their request or cancels mine. */
    suspend fun removeFriend(id: String) { call("DELETE", "/friends/${enc(id)}") }

    suspend fun block(id: String) { call("POST", "/blocks/${enc(id)}") }
    suspend fun unblock(id: String) { call("DELETE", "/blocks/${enc(id)}") }
    suspend fun blocked(): List<UserCard> = call("GET", "/blocks").optJSONArray("users").objects().map { parseCard(it) }

    suspend fun searchUsers(q: String): List<SearchUser> =
        call("GET", "/users/search?q=${enc(q)}").optJSONArray("users").objects().map { SearchUser(parseCard(it.getJSONObject("user")), it.optString("relation")) }

    suspend fun profile(id: String): PublicProfile {
        val o = call("GET", "/users/${enc(id)}")
        val st = o.optJSONObject("stats")
        val taste = o.optJSONObject("taste")
        return PublicProfile(
            user = parseCard(o.getJSONObject("user")),
            relation = o.optString("relation"),
            bio = o.optString("bio"),
            now = parseNow(o.optJSONObject("now")),
            stats = st?.let {
                UserStats(it.optInt("minutes"), it.optInt("plays"),
                    it.optJSONArray("topArtists").objects().map { a -> TopArtist(a.optString("name"), a.optInt("plays")) },
                    it.optJSONArray("topTracks").objects().mapNotNull { t -> parseTrack(t.optJSONObject("track"))?.let { tr -> tr to t.optInt("plays") } })
            },
            badges = o.optJSONArray("badges").objects().map { Badge(it.optString("id"), it.optString("emoji"), it.optString("title")) },
            taste = taste?.let { TasteMatch(it.optInt("percent"), strings(it.optJSONArray("commonArtists")), it.optBoolean("enough")) },
        )
    }

    suspend fun myProfile(): MyProfile = parseMyProfile(call("GET", "/profile"))

    /** Changes the fields given (nick, bio, visibility, showNow, showStats, showLikes, invisible, allowDuo). */
    suspend fun updateProfile(fields: JSONObject): MyProfile = parseMyProfile(call("POST", "/profile", fields))

    /** A new invite link to befriend me. */
    suspend fun invite(): Invite = call("POST", "/invites").let { Invite(it.optString("code"), it.optString("url"), it.optLong("expiresAt")) }

    /** Whose invite [code] is and my relation to them. */
    suspend fun invitePreview(code: String): Pair<UserCard?, String> =
        call("GET", "/invites/${enc(code)}").let { o -> o.optJSONObject("user")?.let { parseCard(it) } to o.optString("relation") }

    suspend fun inbox(): List<InboxItem> = call("GET", "/inbox").optJSONArray("items").objects().map { o ->
        InboxItem(o.optString("id"), o.optString("kind"), parseCard(o.getJSONObject("from")), parseTrack(o.optJSONObject("track")),
            o.str("emoji"), o.str("code"), o.optLong("createdAt"), o.optBoolean("read"))
    }

    /** Marks [id] read, or the whole inbox when null. */
    suspend fun readInbox(id: String? = null) { call("POST", "/inbox/read", JSONObject().put("id", id ?: JSONObject.NULL)) }

    suspend fun shareTrack(to: String, track: Track, emoji: String?) {
        call("POST", "/share", JSONObject().put("to", to).put("track", trackToJson(track)).put("emoji", emoji ?: JSONObject.NULL))
    }

    suspend fun reactToFriend(to: String, emoji: String, track: Track) {
        call("POST", "/react", JSONObject().put("to", to).put("emoji", emoji).put("track", trackToJson(track)))
    }

    /** A mix for me and [id]: (title, tracks). */
    suspend fun duoMix(id: String): Pair<String, List<Track>> = call("GET", "/users/${enc(id)}/duo").let {
        it.optString("title") to it.optJSONArray("tracks").objects().mapNotNull { t -> parseTrack(t) }
    }

    /** Invites [id] to the room I am in. */
    suspend fun inviteToRoom(id: String) { call("POST", "/rooms/invite", JSONObject().put("to", id)) }

    // ---- Rooms ----

    suspend fun roomCurrent(): Room? = call("GET", "/rooms/current").let { parseRoom(it.optJSONObject("room"), it.optBoolean("isHost")) }
    suspend fun roomCreate(): Room = room(call("POST", "/rooms"))
    suspend fun roomJoin(code: String): Room = room(call("POST", "/rooms/${enc(code)}/join"))
    suspend fun roomLeave(code: String) { call("POST", "/rooms/${enc(code)}/leave") }
    suspend fun roomReact(code: String, emoji: String) { call("POST", "/rooms/${enc(code)}/react", JSONObject().put("emoji", emoji)) }

    suspend fun roomState(code: String, track: Track?, positionSec: Double, playing: Boolean) {
        call("POST", "/rooms/${enc(code)}/state", JSONObject().put("track", track?.let { trackToJson(it) } ?: JSONObject.NULL)
            .put("position", positionSec).put("playing", playing))
    }

    private fun room(o: JSONObject) = parseRoom(o.optJSONObject("room"), o.optBoolean("isHost")) ?: throw ApiException("Комната не найдена", 404)

    // ---- Devices and Connect ----

    suspend fun devices(): List<CloudDevice> = call("GET", "/devices").optJSONArray("devices").objects().map {
        CloudDevice(it.optString("deviceId"), it.optString("device"), it.optString("platform"), it.optString("deviceId") == deviceId, it.optString("lastSeen"))
    }

    suspend fun removeDevice(id: String) { call("DELETE", "/devices/${enc(id)}") }

    /** The account's devices with what each plays (and its queue, for a handoff). */
    suspend fun connectDevices(): List<ConnectDevice> = call("GET", "/devices").optJSONArray("devices").objects().map { parseDevice(it) }

    /** Sends [cmd] (toggle, play, pause, next, prev, seek, volume, like, playTracks) to a device. */
    suspend fun connectCmd(deviceId: String, cmd: String, args: JSONObject = JSONObject()) {
        call("POST", "/devices/${enc(deviceId)}/cmd", JSONObject().put("cmd", cmd).put("args", args))
    }

    // ---- Parsing ----

    fun parseTrack(o: JSONObject?): Track? = o?.let { trackFromJson(it) }

    fun parseDevice(o: JSONObject): ConnectDevice {
        val id = o.optString("deviceId")
        return ConnectDevice(
            id, o.optString("device"), o.optString("platform"), id == deviceId, o.optBoolean("online"),
            parseTrack(o.optJSONObject("track")), o.optDouble("position", 0.0), o.optBoolean("playing"),
            o.optLong("updatedAt"), o.optDouble("volume").takeIf { !it.isNaN() }, o.str("lastSeen"),
            o.optJSONObject("queue")?.let { q ->
                HandoffQueue(q.optJSONArray("tracks").objects().mapNotNull { parseTrack(it) }, q.optInt("index"), q.optString("label"), q.optString("mode"))
            },
        )
    }

    fun parseRoom(o: JSONObject?, isHost: Boolean): Room? {
        val code = o?.str("code") ?: return null
        val host = o.optJSONObject("host")
        val st = o.optJSONObject("state")
        return Room(code, host?.optString("name").orEmpty(), host?.str("picture"), strings(o.optJSONArray("members")), isHost,
            st?.let { RoomState(parseTrack(it.optJSONObject("track")), it.optDouble("position", 0.0), it.optBoolean("playing")) })
    }

    fun parseCard(o: JSONObject) = UserCard(o.optString("id"), o.optString("nick"), o.optString("name"), o.str("picture"))

    private fun parseNow(o: JSONObject?): FriendNow? {
        val t = parseTrack(o?.optJSONObject("track")) ?: return null
        return FriendNow(t, o!!.optBoolean("playing"), o.optLong("updatedAt"))
    }

    private fun parseFriend(o: JSONObject) = Friend(parseCard(o.getJSONObject("user")), parseNow(o.optJSONObject("now")), o.optBoolean("online"))

    private fun parseUser(o: JSONObject) = CloudUser(o.optString("name"), o.str("username"), o.str("picture"))

    private fun parseMyProfile(o: JSONObject) = MyProfile(
        o.optString("nick"), o.optBoolean("nickSet"), o.optString("bio"), o.optString("visibility", "friends"),
        o.optBoolean("showNow", true), o.optBoolean("showStats", true), o.optBoolean("showLikes", true),
        o.optBoolean("invisible"), o.optBoolean("allowDuo", true),
    )

    private fun strings(a: JSONArray?): List<String> = (0 until (a?.length() ?: 0)).map { a!!.optString(it) }

    companion object {
        const val DEFAULT_BASE = "https://api.together.example"
    }
}
