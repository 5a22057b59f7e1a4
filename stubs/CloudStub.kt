/*
 * Serves every call under one ReentrantLock, so the in-memory maps see one request at a time; a
 * long poll on /events waits on the lock's condition, releasing the lock until emit signals or the
 * wait, clamped to 0–25 seconds, ends. Each call rereads the status file, answers /status and
 * /app/version without a token, tries the sign-in routes, resolves the Bearer token (401
 * otherwise), registers the device from X-Device-Id (default "web"), then tries the account,
 * social and room handlers in turn. Events keep a rising sequence number and stay queued per
 * device until a poll's cursor reaches them.
 */
package org.pelrolix.music.stubs

import java.io.File
import java.time.Instant
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the app's own cloud backend (api.together.example, client `data/Cloud.kt`):
 * Telegram sign-in (its login page signs in the name given: a token for that name), accounts and
 * their devices, key/value state per user, the play history (recent, top and stats computed from
 * it), friends, requests, blocks, invite codes, the inbox, "together" rooms with members and state,
 * Connect commands, live events (a long-polled queue per device), the update feed (`/app/version`).
 * Maintenance, outages and the feed's version come from [STATUS_FILE], read on each request:
 * `{"maintenance": {"active": true, "title": …, "text": …, "until": …}, "outages": ["yt"], "version": {"code": 62, "name": "0.9", "min": 1}}`.
 * Live events: cmd (to one device), now (to the account's other devices), social (kind request,
 * accepted, share, react, invite), react, room and room-closed (to room members).
 */
object CloudStub : Stub() {
    const val STATUS_FILE = "target/stub-status.json"
    private const val ONLINE_MS = 90_000L

    private class User(val id: String, val name: String) {
        var nick = ""; var nickSet = false; var bio = ""; var visibility = "all"
        var showNow = true; var showStats = true; var showLikes = true; var invisible = false; var allowDuo = true
        var pushToken: String? = null
        val state = HashMap<String, JSONObject>()
        val plays = ArrayList<Play>()
        val display get() = name.ifBlank { "@$nick" }
    }
    private class Play(val track: JSONObject, val at: Long, val seconds: Int)
    private class Device(val id: String, var user: String) { var name = ""; var platform = ""; var seen = 0L; var now: JSONObject? = null }
    private class Event(val seq: Long, val device: String, val body: JSONObject)
    private class Room(val code: String, val host: String) { val members = LinkedHashSet<String>(); var state: JSONObject? = null }
    private class Inbox(val id: String, val to: String, val kind: String, val from: String, val track: JSONObject?,
                        val emoji: String?, val code: String?, val at: Long) { var read = false }

    private val lock = ReentrantLock()
    private val changed = lock.newCondition()
    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, String>()          // token -> user id
    private val logins = HashMap<String, String?>()         // login code -> token once confirmed
    private val devices = LinkedHashMap<String, Device>()
    private val friends = HashSet<Set<String>>()
    private val requests = LinkedHashSet<Pair<String, String>>() // from -> to
    private val blocks = HashSet<Pair<String, String>>()         // who -> whom
    private val invites = HashMap<String, Pair<String, Long>>()  // code -> user id, expiry
    private val inbox = ArrayList<Inbox>()
    private val rooms = LinkedHashMap<String, Room>()
    private val events = ArrayList<Event>()
    private var seq = 0L
    private var ids = 0

    private val now get() = System.currentTimeMillis()
    private fun err(status: Int, msg: String) = json(JSONObject().put("error", msg), status)
    private fun ok() = json(JSONObject())
    private fun newCode(n: Int) = (1..n).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")

    /** The wildcards of [route] ("METHOD /a/b/c", any segment of which may be "*") when the call matches it, else null. */
    private fun Call.at(route: String): List<String>? {
        val (m, pat) = route.split(' ')
        val a = pat.trim('/').split('/'); val b = path.trim('/').split('/')
        if (m != method || a.size != b.size) return null
        return a.indices.mapNotNull { i -> if (a[i] == "*") b[i] else if (a[i] == b[i]) null else return null }
    }

    private fun statusFile(): JSONObject = File(STATUS_FILE).takeIf { it.isFile }?.let { JSONObject(it.readText()) } ?: JSONObject()

    override fun handle(c: Call): Reply = lock.withLock { route(c) }

    private fun route(c: Call): Reply {
        val st = statusFile()
        when (c.path) {
            "/status" -> return json(JSONObject().put("maintenance", st.optJSONObject("maintenance") ?: JSONObject().put("active", false))
                .put("outages", st.optJSONArray("outages") ?: JSONArray()))
            "/app/version" -> return json(st.optJSONObject("version") ?: JSONObject().put("code", 61).put("name", "0.8").put("min", 1))
        }
        signIn(c)?.let { return it }
        val me = c.header("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }?.let { users[it] }
            ?: return err(401, "Нужно войти заново")
        val dev = device(c, me)
        return account(c, me, dev) ?: social(c, me) ?: rooms(c, me) ?: notFound(c)
    }

    // ---- Telegram sign-in ----

    private fun signIn(c: Call): Reply? {
        c.at("POST /auth/telegram/start")?.let {
            val code = newCode(8)
            logins[code] = null
            return json(JSONObject().put("code", code).put("url", "http://${c.header("Host")}/cloud/auth/telegram/page?code=$code"))
        }
        c.at("GET /auth/telegram/page")?.let {
            val code = c.params["code"].orEmpty()
            if (code !in logins) return text(404, "Вход отменён или истёк")
            val name = c.params["name"]?.trim().orEmpty()
            if (name.isEmpty()) return text(200, "<form><input type=hidden name=code value=$code>" +
                "<input name=name placeholder=Имя><button>Войти</button></form>", "text/html; charset=utf-8")
            val u = users.values.firstOrNull { it.name == name } ?: User("u${++ids}", name).also { users[it.id] = it }
            val token = "t" + newCode(24)
            tokens[token] = u.id
            logins[code] = token
            return text(200, "Вход подтверждён: $name")
        }
        c.at("GET /auth/telegram/poll")?.let {
            val code = c.params["code"].orEmpty()
            if (code !in logins) return err(404, "Вход отменён или истёк")
            val token = logins[code] ?: return json(JSONObject().put("pending", true))
            logins.remove(code)
            return json(JSONObject().put("token", token))
        }
        c.at("POST /auth/telegram/cancel")?.let { logins.remove(c.params["code"]); return ok() }
        c.at("POST /auth/logout")?.let { c.header("Authorization")?.removePrefix("Bearer ")?.let { tokens.remove(it) }; return ok() }
        return null
    }

    private fun device(c: Call, u: User): Device {
        val id = c.header("X-Device-Id") ?: "web"
        val d = devices.getOrPut(id) { Device(id, u.id) }
        // A device signed in to another account starts afresh.
        if (d.user != u.id) { d.user = u.id; d.now = null; events.removeAll { it.device == id } }
        c.header("X-Device-Name")?.let { d.name = it }
        c.header("X-Platform")?.let { d.platform = it }
        d.seen = now
        return d
    }

    // ---- Events ----

    private fun emit(to: Device, body: JSONObject) { events += Event(++seq, to.id, body); changed.signalAll() }

    private fun emit(userId: String, body: JSONObject, except: Device? = null) {
        devices.values.filter { it.user == userId && it !== except }.forEach { emit(it, body) }
    }

    private fun notify(to: String, kind: String, from: User, extra: JSONObject = JSONObject()) =
        emit(to, extra.put("type", "social").put("kind", kind).put("from", card(from)))

    private fun events(c: Call, dev: Device): Reply {
        val cursor = c.params["cursor"]?.toLongOrNull() ?: 0L
        val deadline = now + 1000L * (c.params["wait"]?.toLongOrNull() ?: 0L).coerceIn(0, 25)
        // Delivered events (at or before the cursor) leave the device's queue.
        events.removeAll { it.device == dev.id && it.seq <= cursor }
        while (true) {
            val batch = events.filter { it.device == dev.id && it.seq > cursor }
            val left = deadline - now
            if (batch.isNotEmpty() || left <= 0) return json(JSONObject()
                .put("cursor", batch.lastOrNull()?.seq ?: cursor).put("events", JSONArray(batch.map { it.body })))
            changed.await(left, TimeUnit.MILLISECONDS)
            dev.seen = now
        }
    }

    // ---- Account, state, history, devices ----

    private fun account(c: Call, me: User, dev: Device): Reply? {
        c.at("GET /me")?.let {
            return json(JSONObject().put("id", me.id).put("name", me.name)
                .put("username", me.name.lowercase().filter { it.isLetterOrDigit() }).put("picture", JSONObject.NULL))
        }
        c.at("POST /push-token")?.let { me.pushToken = c.json().optString("token"); return ok() }
        c.at("GET /events")?.let { return events(c, dev) }
        c.at("POST /now")?.let {
            dev.now = c.json().put("updatedAt", now)
            emit(me.id, deviceJson(dev).put("type", "now"), except = dev)
            return ok()
        }
        c.at("GET /devices")?.let {
            return json(JSONObject().put("devices", JSONArray(devices.values.filter { it.user == me.id }.sortedByDescending { it.seen }.map { deviceJson(it) })))
        }
        c.at("DELETE /devices/*")?.let { (id) ->
            if (devices[id]?.user != me.id) return err(404, "Нет такого устройства")
            devices.remove(id); events.removeAll { it.device == id }
            return ok()
        }
        c.at("POST /devices/*/cmd")?.let { (id) ->
            val d = devices[id]?.takeIf { it.user == me.id } ?: return err(404, "Устройство не найдено")
            val b = c.json()
            emit(d, JSONObject().put("type", "cmd").put("cmd", b.optString("cmd")).put("args", b.optJSONObject("args") ?: JSONObject())
                .put("from", JSONObject().put("deviceId", dev.id).put("device", dev.name)))
            return ok()
        }
        c.at("PUT /state/*")?.let { (key) ->
            me.state[key] = JSONObject().put("data", c.json().opt("data")).put("at", now)
            return ok()
        }
        c.at("GET /state/*")?.let { (key) -> return json(me.state[key] ?: JSONObject()) }
        c.at("POST /plays")?.let {
            for (p in objects(c.json().optJSONArray("plays"))) {
                val t = p.optJSONObject("track")?.takeIf { it.optString("id").isNotEmpty() } ?: continue
                me.plays += Play(t, p.optLong("at", now), p.optInt("seconds"))
            }
            return ok()
        }
        c.at("GET /history/recent")?.let {
            val tracks = me.plays.sortedByDescending { it.at }.map { it.track }.distinctBy { it.optString("id") }
                .take(c.params["limit"]?.toIntOrNull() ?: 50)
            return json(JSONObject().put("tracks", JSONArray(tracks)))
        }
        c.at("GET /history/top")?.let {
            val items = top(plays(me, c.params["days"]?.toIntOrNull())).take(c.params["limit"]?.toIntOrNull() ?: 30)
            return json(JSONObject().put("items", JSONArray(items.map { (t, n) -> JSONObject().put("track", t).put("plays", n) })))
        }
        c.at("GET /stats")?.let {
            val p = c.params["period"].orEmpty()
            val days = when (p) { "day" -> 1; "week" -> 7; "month" -> 30; "year" -> 365; else -> p.toIntOrNull() }
            return json(stats(plays(me, days)).put("period", p))
        }
        c.at("GET /profile")?.let { return json(myProfile(me)) }
        c.at("POST /profile")?.let {
            val b = c.json()
            if (b.has("nick")) {
                val nick = b.optString("nick").trim().removePrefix("@").lowercase()
                if (!nick.matches(Regex("[a-z0-9_.]{3,24}"))) return err(400, "Ник — от 3 до 24 латинских букв, цифр, _ или .")
                if (users.values.any { it !== me && it.nick == nick }) return err(409, "Ник @$nick уже занят")
                me.nick = nick; me.nickSet = true
            }
            if (b.has("bio")) me.bio = b.optString("bio").take(300)
            if (b.has("visibility")) me.visibility = b.optString("visibility")
            if (b.has("showNow")) me.showNow = b.optBoolean("showNow")
            if (b.has("showStats")) me.showStats = b.optBoolean("showStats")
            if (b.has("showLikes")) me.showLikes = b.optBoolean("showLikes")
            if (b.has("invisible")) me.invisible = b.optBoolean("invisible")
            if (b.has("allowDuo")) me.allowDuo = b.optBoolean("allowDuo")
            return json(myProfile(me))
        }
        return null
    }

    private fun deviceJson(d: Device): JSONObject {
        val o = JSONObject().put("deviceId", d.id).put("device", d.name).put("platform", d.platform)
            .put("online", now - d.seen < ONLINE_MS).put("lastSeen", Instant.ofEpochMilli(d.seen).toString())
        d.now?.let { n -> n.keys().forEach { o.put(it, n.get(it)) } }
        return o
    }

    private fun plays(u: User, days: Int?) = if (days == null) u.plays else u.plays.filter { it.at >= now - days * 86_400_000L }

    /** Tracks by play count, most played first. */
    private fun top(plays: List<Play>): List<Pair<JSONObject, Int>> =
        plays.groupBy { it.track.optString("id") }.values.map { it.last().track to it.size }.sortedByDescending { it.second }

    private fun artistPlays(plays: List<Play>) = plays.groupingBy { it.track.optString("artist") }.eachCount()

    private fun stats(plays: List<Play>): JSONObject {
        val artists = plays.groupBy { it.track.optString("artist") }.map { (name, ps) ->
            JSONObject().put("name", name).put("cover", ps.firstNotNullOfOrNull { it.track.s("cover") } ?: JSONObject.NULL)
                .put("minutes", ps.sumOf { it.seconds } / 60).put("tracks", ps.distinctBy { it.track.optString("id") }.size).put("plays", ps.size)
        }.sortedWith(compareByDescending<JSONObject> { it.optInt("minutes") }.thenByDescending { it.optInt("plays") })
        return JSONObject().put("minutes", plays.sumOf { it.seconds } / 60).put("plays", plays.size)
            .put("artists", JSONArray(artists))
            .put("tracks", JSONArray(top(plays).take(30).map { (t, n) -> JSONObject().put("track", t).put("plays", n) }))
    }

    private fun myProfile(u: User) = JSONObject().put("nick", u.nick).put("nickSet", u.nickSet).put("bio", u.bio)
        .put("visibility", u.visibility).put("showNow", u.showNow).put("showStats", u.showStats).put("showLikes", u.showLikes)
        .put("invisible", u.invisible).put("allowDuo", u.allowDuo)

    // ---- Friends, invites, inbox ----

    private fun card(u: User) = JSONObject().put("id", u.id).put("nick", u.nick).put("name", u.name).put("picture", JSONObject.NULL)

    private fun relation(me: User, o: User) = when {
        me === o -> "self"
        me.id to o.id in blocks -> "blocked"
        setOf(me.id, o.id) in friends -> "friends"
        me.id to o.id in requests -> "sent"
        o.id to me.id in requests -> "incoming"
        else -> "none"
    }

    private fun online(u: User) = !u.invisible && devices.values.any { it.user == u.id && now - it.seen < ONLINE_MS }

    /** What [u] plays now: the latest state of their devices. */
    private fun nowOf(u: User): JSONObject? = devices.values.filter { it.user == u.id && it.now?.optJSONObject("track") != null }
        .maxByOrNull { it.now!!.optLong("updatedAt") }?.now?.let {
            JSONObject().put("track", it.getJSONObject("track")).put("playing", it.optBoolean("playing")).put("updatedAt", it.optLong("updatedAt"))
        }

    private fun befriend(a: String, b: String) {
        friends += setOf(a, b); requests -= a to b; requests -= b to a
    }

    private fun unfriend(a: String, b: String) {
        friends -= setOf(a, b); requests -= a to b; requests -= b to a
    }

    private fun social(c: Call, me: User): Reply? {
        c.at("GET /friends")?.let {
            val list = users.values.filter { setOf(me.id, it.id) in friends }.map { f ->
                JSONObject().put("user", card(f)).put("online", online(f))
                    .put("now", nowOf(f).takeIf { f.showNow && !f.invisible } ?: JSONObject.NULL)
            }
            return json(JSONObject().put("friends", JSONArray(list)))
        }
        c.at("GET /friends/requests")?.let {
            return json(JSONObject()
                .put("incoming", JSONArray(requests.filter { it.second == me.id }.mapNotNull { users[it.first]?.let { u -> card(u) } }))
                .put("sent", JSONArray(requests.filter { it.first == me.id }.mapNotNull { users[it.second]?.let { u -> card(u) } })))
        }
        c.at("POST /friends/request")?.let {
            val b = c.json()
            val nick = b.s("nick")?.trim()?.removePrefix("@")?.lowercase().orEmpty()
            val o = (if (b.isNull("id")) users.values.firstOrNull { nick.isNotEmpty() && it.nick == nick } else users[b.optString("id")])
                ?: return err(404, "Пользователь не найден")
            if (o === me) return err(400, "Это ты")
            if (me.id to o.id in blocks || o.id to me.id in blocks) return err(403, "Пользователь недоступен")
            when (relation(me, o)) {
                "friends" -> {}
                "incoming" -> { befriend(me.id, o.id); notify(o.id, "accepted", me) }
                "none" -> { requests += me.id to o.id; notify(o.id, "request", me) }
            }
            return json(JSONObject().put("relation", relation(me, o)))
        }
        c.at("POST /friends/*/accept")?.let { (id) ->
            if (id to me.id !in requests) return err(404, "Заявки нет")
            befriend(me.id, id); notify(id, "accepted", me)
            return ok()
        }
        c.at("DELETE /friends/*")?.let { (id) -> unfriend(me.id, id); return ok() }
        c.at("GET /blocks")?.let {
            return json(JSONObject().put("users", JSONArray(blocks.filter { it.first == me.id }.mapNotNull { users[it.second]?.let { u -> card(u) } })))
        }
        c.at("POST /blocks/*")?.let { (id) ->
            if (id !in users || id == me.id) return err(404, "Пользователь не найден")
            blocks += me.id to id; unfriend(me.id, id)
            return ok()
        }
        c.at("DELETE /blocks/*")?.let { (id) -> blocks -= me.id to id; return ok() }
        c.at("GET /users/search")?.let {
            val q = c.params["q"].orEmpty().trim().removePrefix("@").lowercase()
            val found = if (q.isEmpty()) emptyList() else users.values.filter {
                it.id to me.id !in blocks && (it.nick.contains(q) || it.name.lowercase().contains(q))
            }
            return json(JSONObject().put("users", JSONArray(found.take(30).map { JSONObject().put("user", card(it)).put("relation", relation(me, it)) })))
        }
        c.at("GET /users/*/duo")?.let { (id) ->
            val o = users[id]?.takeIf { it.id to me.id !in blocks } ?: return err(404, "Пользователь не найден")
            if (!o.allowDuo) return err(403, "${o.display} не собирает миксы на двоих")
            val mine = top(me.plays).map { it.first }; val theirs = top(o.plays).map { it.first }
            val theirIds = theirs.map { it.optString("id") }.toSet()
            val both = mine.filter { it.optString("id") in theirIds }
            val mixed = both + mine.zip(theirs).flatMap { listOf(it.first, it.second) } + mine.drop(theirs.size) + theirs.drop(mine.size)
            return json(JSONObject().put("title", "${me.display} + ${o.display}")
                .put("tracks", JSONArray(mixed.distinctBy { it.optString("id") }.take(40))))
        }
        c.at("GET /users/*")?.let { (id) ->
            val o = users[id]?.takeIf { it.id to me.id !in blocks } ?: return err(404, "Пользователь не найден")
            val rel = relation(me, o)
            val open = rel == "self" || rel == "friends" || o.visibility == "all"
            val stats = if (open && o.showStats) JSONObject().put("minutes", o.plays.sumOf { it.seconds } / 60).put("plays", o.plays.size)
                .put("topArtists", JSONArray(artistPlays(o.plays).entries.sortedByDescending { it.value }.take(10)
                    .map { JSONObject().put("name", it.key).put("plays", it.value) }))
                .put("topTracks", JSONArray(top(o.plays).take(10).map { (t, n) -> JSONObject().put("track", t).put("plays", n) }))
            else JSONObject.NULL
            return json(JSONObject().put("user", card(o)).put("relation", rel).put("bio", o.bio).put("online", online(o))
                .put("now", nowOf(o).takeIf { open && o.showNow && !o.invisible } ?: JSONObject.NULL)
                .put("stats", stats).put("badges", JSONArray(badges(o))).put("taste", taste(me, o)))
        }
        c.at("POST /invites")?.let {
            val code = newCode(8)
            val exp = now + 7 * 86_400_000L
            invites[code] = me.id to exp
            return json(JSONObject().put("code", code).put("url", "https://api.together.example/invite/$code").put("expiresAt", exp))
        }
        c.at("GET /invites/*")?.let { (code) ->
            val (id, exp) = invites[code.uppercase()]?.takeIf { it.second > now } ?: return err(404, "Приглашение недействительно")
            val o = users[id]?.takeIf { me.id to it.id !in blocks && it.id to me.id !in blocks } ?: return err(404, "Приглашение недействительно")
            return json(JSONObject().put("user", card(o)).put("relation", relation(me, o)).put("expiresAt", exp))
        }
        c.at("GET /inbox")?.let {
            return json(JSONObject().put("items", JSONArray(inbox.filter { it.to == me.id && users[it.from] != null }.sortedByDescending { it.at }.map {
                JSONObject().put("id", it.id).put("kind", it.kind).put("from", card(users.getValue(it.from))).put("track", it.track ?: JSONObject.NULL)
                    .put("emoji", it.emoji ?: JSONObject.NULL).put("code", it.code ?: JSONObject.NULL).put("createdAt", it.at).put("read", it.read)
            })))
        }
        c.at("POST /inbox/read")?.let {
            val id = c.json().s("id")
            inbox.filter { it.to == me.id && (id == null || it.id == id) }.forEach { it.read = true }
            return ok()
        }
        for (route in listOf("POST /share", "POST /react", "POST /rooms/invite")) c.at(route)?.let {
            val b = c.json()
            val o = users[b.s("to")] ?: return err(404, "Пользователь не найден")
            if (setOf(me.id, o.id) !in friends) return err(403, "Только для друзей")
            val room = rooms.values.firstOrNull { me.id in it.members }
            if (route.endsWith("invite") && room == null) return err(400, "Сначала создай комнату")
            val item = Inbox("i${++ids}", o.id, when (route) { "POST /share" -> "track"; "POST /react" -> "react"; else -> "room" },
                me.id, b.optJSONObject("track"), b.s("emoji"), room?.code?.takeIf { route.endsWith("invite") }, now)
            inbox += item
            notify(o.id, when (item.kind) { "track" -> "share"; "react" -> "react"; else -> "invite" }, me, JSONObject().put("id", item.id)
                .put("track", item.track ?: JSONObject.NULL).put("emoji", item.emoji ?: JSONObject.NULL).put("code", item.code ?: JSONObject.NULL))
            return ok()
        }
        return null
    }

    private fun badges(u: User): List<JSONObject> = listOfNotNull(
        Triple("first", "🎧", "Первое прослушивание").takeIf { u.plays.isNotEmpty() },
        Triple("hundred", "💯", "100 прослушиваний").takeIf { u.plays.size >= 100 },
        Triple("explorer", "🧭", "10 разных артистов").takeIf { artistPlays(u.plays).size >= 10 },
        Triple("friends", "🤝", "Есть друзья").takeIf { friends.any { u.id in it } },
    ).map { (id, emoji, title) -> JSONObject().put("id", id).put("emoji", emoji).put("title", title) }

    /** Shared artists over all the artists both played (Jaccard), enough when both played 5 tracks. */
    private fun taste(a: User, b: User): Any {
        if (a === b) return JSONObject.NULL
        val x = artistPlays(a.plays); val y = artistPlays(b.plays)
        val common = x.keys.intersect(y.keys).sortedByDescending { x.getValue(it) + y.getValue(it) }
        val all = (x.keys + y.keys).size
        return JSONObject().put("percent", if (all == 0) 0 else 100 * common.size / all)
            .put("commonArtists", JSONArray(common.take(10))).put("enough", a.plays.size >= 5 && b.plays.size >= 5)
    }

    // ---- Rooms ----

    private fun roomJson(r: Room) = JSONObject().put("code", r.code)
        .put("host", users[r.host]?.let { JSONObject().put("id", it.id).put("name", it.display).put("picture", JSONObject.NULL) } ?: JSONObject.NULL)
        .put("members", JSONArray(r.members.mapNotNull { users[it]?.display }))
        .put("state", r.state ?: JSONObject.NULL)

    private fun roomReply(r: Room?, me: User) = json(JSONObject().put("room", r?.let { roomJson(it) } ?: JSONObject.NULL).put("isHost", r?.host == me.id))

    private fun toMembers(r: Room, body: JSONObject, except: User? = null) = r.members.filter { it != except?.id }.forEach { emit(it, body) }

    private fun leave(r: Room, me: User) {
        if (r.host == me.id) {
            rooms.remove(r.code)
            toMembers(r, JSONObject().put("type", "room-closed").put("code", r.code), except = me)
        } else if (r.members.remove(me.id)) {
            toMembers(r, JSONObject().put("type", "room").put("room", roomJson(r)).put("left", me.display))
        }
    }

    private fun rooms(c: Call, me: User): Reply? {
        c.at("GET /rooms/current")?.let { return roomReply(rooms.values.firstOrNull { me.id in it.members }, me) }
        c.at("POST /rooms")?.let {
            rooms.values.filter { me.id in it.members }.forEach { leave(it, me) }
            var code: String
            do code = newCode(6) while (code in rooms)
            val r = Room(code, me.id).also { it.members += me.id; rooms[code] = it }
            return roomReply(r, me)
        }
        c.at("POST /rooms/*/join")?.let { (code) ->
            val r = rooms[code.uppercase()] ?: return err(404, "Комната уже закрыта")
            if (me.id !in r.members) {
                rooms.values.filter { it !== r && me.id in it.members }.forEach { leave(it, me) }
                r.members += me.id
                toMembers(r, JSONObject().put("type", "room").put("room", roomJson(r)).put("joined", me.display), except = me)
            }
            return roomReply(r, me)
        }
        val (code) = listOf("leave", "react", "state").firstNotNullOfOrNull { c.at("POST /rooms/*/$it") } ?: return null
        val r = rooms[code.uppercase()]?.takeIf { me.id in it.members } ?: return err(403, "Ты не в этой комнате")
        when (c.path.substringAfterLast('/')) {
            "leave" -> leave(r, me)
            "react" -> toMembers(r, JSONObject().put("type", "react").put("emoji", c.json().optString("emoji")).put("name", me.display))
            else -> {
                if (r.host != me.id) return err(403, "Состояние меняет только хост")
                val b = c.json()
                r.state = JSONObject().put("track", b.opt("track") ?: JSONObject.NULL)
                    .put("position", b.optDouble("position", 0.0)).put("playing", b.optBoolean("playing"))
                toMembers(r, JSONObject().put("type", "room").put("room", roomJson(r)), except = me)
            }
        }
        return ok()
    }

    private fun JSONObject.s(key: String): String? = if (isNull(key)) null else optString(key).ifEmpty { null }

    private fun objects(a: JSONArray?): List<JSONObject> = (0 until (a?.length() ?: 0)).mapNotNull { a!!.optJSONObject(it) }
}
