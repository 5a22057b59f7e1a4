/*
 * Sorts format objects so those whose format mime_type contains "mpeg" come first; all others tie,
 * so a stable sort keeps their order.
 */
package org.pelrolix.music.data

import org.json.JSONObject

/** Форматы с mime_type, содержащим "mpeg", идут первыми. */
class MpegFirstComparator : Comparator<JSONObject> {
    override fun compare(o1: JSONObject, o2: JSONObject): Int {
        // A null anywhere in this chain counts as not mpeg.
        val o1IsMp3 = obj(o1, "format")?.optString("mime_type")?.contains("mpeg") == true
        val o2IsMp3 = obj(o2, "format")?.optString("mime_type")?.contains("mpeg") == true
        val p1 = if (o1IsMp3) 0 else 1
        val p2 = if (o2IsMp3) 0 else 1
        return compareValues(p1, p2)
    }
}
