package org.pelrolix.music.stubs

import java.util.UUID
import org.json.JSONObject

/**
 * Stands in for Last.fm (LastFm, prefix /lastfm): the 2.0 API (`POST /2.0/`, form with method,
 * format=json) for the auth flow (auth.getToken, auth.getSession) and artist.getCorrection, and the
 * page the user opens to allow access (`GET /api/auth/?token=…[&name=…]`): it authorizes that token
 * for the name given ("listener" if none), and auth.getSession then issues a session for it.
 */
object LastFmStub : Stub() {
    private val tokens = HashMap<String, String?>()   // token it gave → the user who allowed it (null: not yet)

    private fun error(code: Int, msg: String) = json(JSONObject().put("error", code).put("message", msg), 403)

    override fun handle(c: Call): Reply = synchronized(this) {
        if (c.path == "/api/auth/" || c.path == "/api/auth") {
            val token = c.params["token"]
            if (token == null || token !in tokens) return text(400, "Invalid token")
            tokens[token] = c.params["name"] ?: "listener"
            return text(200, "<html><body><h1>Доступ разрешён</h1></body></html>", "text/html; charset=utf-8")
        }
        if (c.path != "/2.0/" && c.path != "/2.0") return notFound(c)
        return when (c.params["method"]) {
            "auth.getToken" -> json(JSONObject().put("token", UUID.randomUUID().toString().replace("-", "")).also { tokens[it.getString("token")] = null })
            "auth.getSession" -> {
                val token = c.params["token"].orEmpty()
                when {
                    token !in tokens -> error(4, "Invalid authentication token supplied")
                    tokens[token] == null -> error(14, "Unauthorized Token - This token has not been authorized")
                    else -> {
                        val name = tokens.remove(token)!!
                        json(JSONObject().put("session", JSONObject().put("name", name).put("key", Users.issue(name)).put("subscriber", 0)))
                    }
                }
            }
            "artist.getCorrection" -> {
                val q = c.params["artist"].orEmpty()
                val a = Catalog.artists.find { it.name.lowercase().replace('ё', 'е') == q.trim().lowercase().replace('ё', 'е') }
                    ?: return json(JSONObject().put("corrections", "\n"))
                json(JSONObject().put("corrections", JSONObject().put("correction", JSONObject()
                    .put("artist", JSONObject().put("name", a.name).put("url", "https://www.last.fm/music/${a.name.replace(' ', '+')}")))))
            }
            else -> error(3, "Invalid Method - No method with that name in this package")
        }
    }
}
