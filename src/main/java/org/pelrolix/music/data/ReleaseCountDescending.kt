/*
 * Orders map entries by their Int value, largest first: 5 before 2.
 */
package org.pelrolix.music.data

internal class ReleaseCountDescending : Comparator<Map.Entry<String, Int>> {
    override fun compare(a: Map.Entry<String, Int>, b: Map.Entry<String, Int>): Int =
        compareValues(b.value, a.value)
}
