/*
 * Serializes a favourite artist to and from JSON, with the two variant refs nested under "refs",
 * and merges two lists keyed by ref. fromJson rejects blank refs, and matches checks a source:id
 * key against all three refs.
 */
package org.pelrolix.music.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Un artiste favori/suivi.
 *
 * [ref] = `"source:id"` ; [refYa]/[refYt] = variantes résolues (refs croisées).
 * [cover] peut être null.
 */
data class FavArtist(
    val ref: String,
    val refYa: String?,
    val refYt: String?,
    val name: String,
    val cover: String?,
    /** epoch ms */
    val at: Long,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("ref", ref)
        .put("refs", JSONObject().put("ya", refYa ?: JSONObject.NULL).put("yt", refYt ?: JSONObject.NULL))
        .put("name", name)
        .put("cover", cover ?: JSONObject.NULL)
        .put("at", at)

    /**
     * True when "source:id" equals ref or either variant; a null id leaves the id part empty, so
     * ("ya", null) checks "ya:".
     */
    fun matches(source: String, id: String?): Boolean {
        val r = "$source:${id ?: ""}"
        return ref == r || refYa == r || refYt == r
    }

    companion object {
        fun fromJson(o: JSONObject): FavArtist? {
            // A missing or blank ref yields null, so listFromJson skips that entry.
            val ref = o.optString("ref").ifBlank { return null }
            val refs = o.optJSONObject("refs")
            // When refs gives no variant, ref itself is reused if its prefix fits, e.g. "yt:42"
            // fills refYt only.
            return FavArtist(
                ref = ref,
                refYa = refs?.str("ya") ?: ref.takeIf { it.startsWith("ya:") },
                refYt = refs?.str("yt") ?: ref.takeIf { it.startsWith("yt:") },
                name = o.optString("name"),
                cover = o.str("cover"),
                at = o.optLong("at"),
            )
        }

        fun listFromJson(a: JSONArray?): List<FavArtist> =
            a.objects().mapNotNull { fromJson(it) }

        fun listToJson(l: List<FavArtist>): JSONArray =
            JSONArray().also { arr -> l.forEach { arr.put(it.toJson()) } }

        /** Fusion : le plus récent gagne, par [ref]. */
        fun merge(a: List<FavArtist>, b: List<FavArtist>): List<FavArtist> {
            val m = LinkedHashMap<String, FavArtist>()
            for (x in a + b) {
                val cur = m[x.ref]
                // Only a strictly newer at replaces; on a tie the first seen, from a before b,
                // stays.
                if (cur == null || x.at > cur.at) m[x.ref] = x
            }
            return m.values.sortedByDescending { it.at }
        }
    }
}
