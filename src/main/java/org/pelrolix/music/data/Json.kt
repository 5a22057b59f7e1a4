package org.pelrolix.music.data

import org.json.JSONArray
import org.json.JSONObject

/** Вложенный объект или null. */
fun obj(o: JSONObject?, key: String): JSONObject? = o?.optJSONObject(key)

/** Вложенный массив или null. */
fun arr(o: JSONObject?, key: String): JSONArray? = o?.optJSONArray(key)

/** Строка или null: отсутствующее поле, JSON null и "" — всё null. */
fun str(o: JSONObject?, key: String): String? =
    if (o == null || o.isNull(key)) null else o.optString(key).ifEmpty { null }

@JvmName("strOf")
fun JSONObject.str(key: String): String? = str(this, key)

/** Объекты массива по порядку; не-объекты пропускаются, null даёт пустой список. */
fun objects(a: JSONArray?): List<JSONObject> =
    if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }

@JvmName("objectsOf")
fun JSONArray?.objects(): List<JSONObject> = objects(this)
