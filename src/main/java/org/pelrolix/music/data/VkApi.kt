package org.pelrolix.music.data

import android.content.SharedPreferences
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * VK: аудио через API (api.vk.com/method, токен доступа), список плейлистов — со страницы
 * мобильного сайта (playlistsViaMobile). Трек — "<owner_id>_<id>", плейлист — "<owner_id>_<id>_<access_hash>".
 */
class VkApi(private val prefs: SharedPreferences, val base: String = "https://vk.com") {
    var token: String?
        get() = prefs.getString("vk_token", null)
        set(v) { prefs.edit().apply { if (v.isNullOrBlank()) remove("vk_token") else putString("vk_token", v.trim()) }.apply() }
    val loggedIn: Boolean get() = token != null
    val userAgent = "VKAndroidApp/8.90-17394 (Android 14; SDK 34; arm64-v8a; ru)"

    private val api = base.replace("://vk.com", "://api.vk.com") + "/method"

    /** Запрос от имени пользователя: код ответа и тело. */
    suspend fun send(request: Request.Builder): Pair<Int, String> =
        exchange(request.header("User-Agent", userAgent).apply { token?.let { header("Authorization", "Bearer $it") } }.build())

    private suspend fun method(name: String, params: Map<String, String> = emptyMap()): Any? {
        val (code, body) = send(Request.Builder().url("$api/$name").post(form(params + ("v" to "5.199") + ("access_token" to token.orEmpty()))))
        if (code !in 200..299) throw ApiException("VK ответил $code", code)
        val o = JSONObject(body)
        obj(o, "error")?.let { throw ApiException(it.optString("error_msg"), it.optInt("error_code")) }
        return o.opt("response")
    }
    private suspend fun items(name: String, params: Map<String, String> = emptyMap()) =
        arr(method(name, params) as? JSONObject, "items").objects().map(::track)

    private fun track(o: JSONObject): Track {
        val id = "${o.optString("owner_id")}_${o.optString("id")}"
        val al = obj(o, "album")
        return Track("vk:$id", "vk", id, o.optString("title"), o.optString("artist"), al?.optString("title").orEmpty(),
            al?.str("id"), o.optInt("duration"), obj(al, "thumb")?.str("photo_300"),
            !o.optBoolean("content_restricted") && o.optString("url").isNotEmpty())
    }

    private suspend fun me(): Long = (method("users.get") as? JSONArray).objects().firstOrNull()?.optLong("id")
        ?: throw ApiException("Нет входа в VK")

    suspend fun search(q: String): List<Track> = items("audio.search", mapOf("q" to q, "count" to "50"))
    suspend fun likedTracks(): List<Track> = items("audio.get", mapOf("count" to "500"))

    suspend fun playlists(): List<Playlist> = playlistsViaMobile(me()).map {
        Playlist("vk:${it.owner}_${it.id}_${it.hash}", "playlist", it.title, it.count, it.cover, "VK")
    }

    suspend fun playlistTracks(id: String): List<Track> {
        val (owner, pid, hash) = (id.split('_') + "").take(3)
        return items("audio.get", mapOf("owner_id" to owner, "playlist_id" to pid, "access_key" to hash, "count" to "500"))
    }

    /** Лайк — добавить в «Мою музыку», снятие — удалить оттуда. */
    suspend fun like(srcId: String, on: Boolean) {
        val (owner, id) = srcId.split('_', limit = 2)
        method(if (on) "audio.add" else "audio.delete", mapOf("owner_id" to owner, "audio_id" to id))
    }

    /** У VK нет страницы артиста: популярное — поиск по исполнителю. */
    suspend fun artistPage(id: String?, name: String): ArtistPage =
        ArtistPage("vk", id, name, popular = items("audio.search", mapOf("q" to name, "performer_only" to "1", "count" to "20")))

    suspend fun streamUrl(srcId: String): String? =
        (method("audio.getById", mapOf("audios" to srcId)) as? JSONArray).objects().firstOrNull()?.str("url")
}
