/*
 * Picks one of three word forms for a count from its last one and two digits.
 */
package org.pelrolix.music.playback

import kotlin.math.abs

/** Russian plural form. */
fun plural(n: Int, one: String, few: String, many: String): String {
    val m10 = abs(n) % 10; val m100 = abs(n) % 100
    return when {
        // 21 gives one, but 11 gives many.
        m10 == 1 && m100 != 11 -> one
        // 23 gives few, but 12 to 14 fall through to many.
        m10 in 2..4 && (m100 < 10 || m100 >= 20) -> few
        else -> many
    }
}
