/*
 * Converts a Track to and from a JSONObject, writing an absent albumId or cover as JSON null.
 */
package org.pelrolix.music.data

import org.json.JSONObject

/** Сериализация трека в JSON. */
fun trackToJson(t: Track): JSONObject = JSONObject()
    .put("id", t.id).put("source", t.source).put("srcId", t.srcId).put("title", t.title)
    .put("artist", t.artist).put("album", t.album)
    .put("albumId", t.albumId ?: JSONObject.NULL).put("duration", t.duration)
    .put("cover", t.cover ?: JSONObject.NULL)

fun trackFromJson(o: JSONObject): Track? {
    val id = o.optString("id"); if (id.isEmpty()) return null
    // When source or srcId is missing, it is split out of the id: "src:42" gives "src" and "42".
    // With no colon, indexOf returns -1, so source becomes "" and srcId is the whole id.
    val colon = id.indexOf(':')
    return Track(
        id,
        str(o, "source") ?: id.substring(0, kotlin.math.max(0, colon)),
        str(o, "srcId") ?: id.substring(colon + 1),
        o.optString("title"), o.optString("artist"), o.optString("album"),
        str(o, "albumId"), o.optInt("duration"), str(o, "cover")
    )
}
