/*
 * Sorts artists so that those whose normalized name equals the query come first.
 */
package org.pelrolix.music.data

class NameMatchComparator(private val nq: String) : Comparator<SearchArtist> {
    override fun compare(a: SearchArtist, b: SearchArtist): Int {
        // The query is used as given, so it must already be normalized to ever match.
        val am = Search.norm(a.name) == nq; val bm = Search.norm(b.name) == nq
        return bm.compareTo(am)   // точное имя — наверх
    }
}
