/*
 * Keeps the app's SharedPreferences and a Settings flow loaded once from the JSON under
 * "settings". Changes go through update, which publishes the new value and rewrites the whole
 * JSON.
 */
package org.pelrolix.music.data

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/** Хранилище приложения: [sp] для клиентов и [settings], сохраняемые JSON-ом под ключом "settings". */
class Prefs(val sp: SharedPreferences) {
    /**
     * read runs at construction, so observers start from the stored values.
     */
    private val _settings = MutableStateFlow(read())
    val settings: StateFlow<Settings> = _settings

    /** Меняет настройки и сразу сохраняет: `Repo.prefs.update { it.copy(fade = 4) }`. */
    @Synchronized
    fun update(change: (Settings) -> Settings) {
        // Synchronized, so two concurrent updates cannot both start from the same old value and
        // lose one change.
        val s = change(_settings.value)
        // The flow is set before saving, so observers see the change even while the asynchronous
        // apply is still writing.
        _settings.value = s
        sp.edit().putString("settings", toJson(s).toString()).apply()
    }

    /**
     * Must write the same keys that read parses; a field added to only one side is reset to its
     * default on the next launch.
     */
    private fun toJson(s: Settings) = JSONObject()
        .put("ytmShare", s.ytmShare).put("waveFresh", s.waveFresh).put("diversity", s.diversity)
        .put("mood", s.mood ?: JSONObject.NULL).put("onboarded", s.onboarded).put("layout", s.layout ?: JSONObject.NULL)
        .put("splitLiked", s.splitLiked).put("waveTab", s.waveTab).put("eqOn", s.eqOn).put("eqPreset", s.eqPreset)
        .put("eqGains", JSONArray(s.eqGains)).put("normalize", s.normalize).put("fade", s.fade)
        .put("continueSimilar", s.continueSimilar).put("searchPlay", s.searchPlay).put("accent", s.accent)
        .put("theme", s.theme).put("buttons", s.buttons).put("grid", s.grid).put("covers", s.covers)
        .put("navLabels", s.navLabels)

    /** Нет записи или она битая — настройки по умолчанию; отсутствующие поля тоже по умолчанию. */
    private fun read(): Settings {
        val d = Settings()
        // A missing key makes the `!!` throw and bad JSON fails to parse; both fall back to the
        // defaults.
        val o = runCatching { JSONObject(sp.getString("settings", null)!!) }.getOrNull() ?: return d
        // A present array replaces the default gains whatever its length, and entries that are not
        // numbers become 0.
        val gains = arr(o, "eqGains")
        // Arguments are positional, so their order must follow the Settings constructor.
        return Settings(
            o.optInt("ytmShare", d.ytmShare), o.optInt("waveFresh", d.waveFresh), o.optString("diversity", d.diversity),
            o.str("mood"), o.optBoolean("onboarded", d.onboarded), o.str("layout"),
            o.optBoolean("splitLiked", d.splitLiked), o.optBoolean("waveTab", d.waveTab), o.optBoolean("eqOn", d.eqOn),
            o.optString("eqPreset", d.eqPreset),
            if (gains == null) d.eqGains else List(gains.length()) { gains.optInt(it) },
            o.optBoolean("normalize", d.normalize), o.optInt("fade", d.fade),
            o.optBoolean("continueSimilar", d.continueSimilar), o.optString("searchPlay", d.searchPlay),
            o.optString("accent", d.accent), o.optString("theme", d.theme), o.optString("buttons", d.buttons),
            o.optString("grid", d.grid), o.optString("covers", d.covers), o.optBoolean("navLabels", d.navLabels),
        )
    }
}
