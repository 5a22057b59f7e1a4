/*
 * Sorts pairs by their Long key, descending, and never looks at the JSON part.
 */
package org.pelrolix.music.data

import org.json.JSONObject

// Выше — свежее.
internal class ReleaseDateDescending : Comparator<Pair<Long, JSONObject>> {
    override fun compare(left: Pair<Long, JSONObject>, right: Pair<Long, JSONObject>): Int =
        compareValues(right.first, left.first)
}
