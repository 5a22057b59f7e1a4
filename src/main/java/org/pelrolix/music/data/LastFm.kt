package org.pelrolix.music.data

import android.content.SharedPreferences
import java.security.MessageDigest
import kotlinx.coroutines.delay
import okhttp3.Request
import org.json.JSONObject
import org.pelrolix.music.BuildConfig

/**
 * Last.fm (API 2.0): подключение аккаунта (токен → подтверждение в браузере → сессия)
 * и написание имён артистов. Запросы подписаны api_sig.
 */
class LastFm(private val prefs: SharedPreferences, private val base: String = "https://ws.audioscrobbler.com") {
    var session: String?
        get() = prefs.getString("lastfm_session", null)
        set(v) { prefs.edit().apply { if (v == null) remove("lastfm_session") else putString("lastfm_session", v) }.apply() }
    val loggedIn: Boolean get() = session != null

    // страница подтверждения живёт на www.last.fm
    private val authPage = base.replace("://ws.audioscrobbler.com", "://www.last.fm") + "/api/auth/"

    private suspend fun call(method: String, params: Map<String, String> = emptyMap()): JSONObject {
        val p = (params + ("method" to method) + ("api_key" to BuildConfig.LASTFM_KEY)).toSortedMap()
        val sig = MessageDigest.getInstance("MD5")
            .digest((p.entries.joinToString("") { it.key + it.value } + BuildConfig.LASTFM_SECRET).toByteArray())
            .joinToString("") { "%02x".format(it) }
        val (code, body) = exchange(Request.Builder().url("$base/2.0/").post(form(p + ("api_sig" to sig) + ("format" to "json"))).build())
        val o = runCatching { JSONObject(body) }.getOrElse { throw ApiException("Last.fm ответил $code", code) }
        if (o.has("error")) throw ApiException(o.optString("message"), o.optInt("error"))
        return o
    }

    /**
     * Открывает через [openUrl] страницу подтверждения и ждёт (до 3 минут), пока пользователь
     * разрешит доступ; сохраняет сессию и возвращает имя пользователя.
     */
    suspend fun connect(openUrl: (String) -> Unit): String {
        val token = call("auth.getToken").getString("token")
        openUrl("$authPage?api_key=${BuildConfig.LASTFM_KEY}&token=$token")
        repeat(90) {
            try {
                val s = call("auth.getSession", mapOf("token" to token)).getJSONObject("session")
                session = s.getString("key")
                return s.getString("name")
            } catch (e: ApiException) {
                if (e.code != 14) throw e // 14 — токен ещё не подтверждён
            }
            delay(2_000)
        }
        throw ApiException("Вход в Last.fm не подтверждён")
    }

    /** Имя артиста в написании Last.fm, если оно другое. */
    private suspend fun correction(name: String): String? =
        obj(obj(obj(call("artist.getCorrection", mapOf("artist" to name)), "corrections"), "correction"), "artist")?.str("name")

    companion object {
        private val CREDITS = Regex("""\s*(?:,|&|\s(?:feat\.?|ft\.?|x|vs\.?)\s)\s*""", RegexOption.IGNORE_CASE)

        /** Главный артист строки исполнителей ("A feat. B, C" → "A"), в написании Last.fm. */
        suspend fun mainArtist(artist: String): String {
            val first = artist.split(CREDITS).first().trim()
            return runCatching { Repo.lastfm.correction(first) }.getOrNull() ?: first
        }
    }
}
