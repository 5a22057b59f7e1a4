/*
 * Keeps the user's mixes in mixes.json inside the given directory and exposes them as a StateFlow.
 * The file is read once at construction. Every change goes through set, which replaces the flow
 * value, rewrites the whole file and then calls onChange unless push is false. merge only builds a
 * combined list and stores nothing itself.
 */
package org.pelrolix.music.data

import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

/** Персональные миксы в mixes.json. */
class MixStore(dir: File) {
    private val file = File(dir, "mixes.json")
    /**
     * read() runs during construction, so file must be declared above this line or it would still
     * be null here.
     */
    private val _mixes = MutableStateFlow(read())
    val mixes: StateFlow<List<Mix>> = _mixes

    var onChange: (() -> Unit)? = null

    /**
     * A missing or malformed file yields an empty list instead of throwing.
     */
    private fun read(): List<Mix> = runCatching { fromJson(JSONArray(file.readText())) }.getOrDefault(emptyList())

    fun toJson(list: List<Mix> = _mixes.value) = JSONArray().also { arr ->
        for (m in list) {
            val ts = JSONArray()
            for (t in m.tracks) ts.put(trackToJson(t))
            arr.put(JSONObject().put("id", m.id).put("title", m.title).put("tracks", ts))
        }
    }

    fun fromJson(arr: JSONArray) = arr.objects().mapNotNull { o ->
        val id = o.optString("id"); if (!id.startsWith("mix:")) return@mapNotNull null
        Mix(
            id, o.optString("title", "Микс"),
            arr(o, "tracks").objects().mapNotNull { trackFromJson(it) }
        )
    }

    fun set(list: List<Mix>, push: Boolean = true) {
        _mixes.value = list; file.writeText(toJson(list).toString())
        if (push) onChange?.invoke()
    }

    /**
     * The new mix goes first in the list. Its title is cut to 80 characters, and tracks with
     * repeated ids keep only their first copy.
     */
    fun create(title: String, tracks: List<Track>): Mix {
        val mix = Mix(
            "mix:" + UUID.randomUUID(),
            title.take(80).ifBlank { "Новый микс" },
            tracks.distinctBy { it.id }
        )
        set(listOf(mix) + _mixes.value); return mix
    }

    fun get(id: String) = _mixes.value.find { it.id == id }

    fun delete(id: String) = set(_mixes.value.filterNot { it.id == id })

    /** Добавляет трек в микс (без дублей). */
    fun add(id: String, t: Track) = set(_mixes.value.map { m ->
        if (m.id == id && m.tracks.none { it.id == t.id }) m.copy(tracks = m.tracks + t) else m
    })

    /** Слияние локальных и серверных миксов: объединение треков по id. */
    fun merge(local: List<Mix>, remote: List<Mix>): List<Mix> {
        // Remote mixes fill the map first, so their order and title win. A local mix with the same
        // id only appends its missing tracks, so remote [a,b] and local [b,c] give [a,b,c].
        // Local-only mixes go at the end.
        val byId = LinkedHashMap<String, Mix>()
        for (m in remote) byId[m.id] = m
        for (m in local) {
            val ex = byId[m.id]
            byId[m.id] = if (ex == null) m
            else ex.copy(tracks = ex.tracks + m.tracks.filter { t -> ex.tracks.none { it.id == t.id } })
        }
        return byId.values.toList()
    }
}
