package org.pelrolix.music.ui.screens

/**
 * Content-Type pro Index: immer derselbe (null) für alle Einträge.
 */
internal class TrackShelfType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Indexing still throws on an out-of-range index before null is returned.
        items[i]
        return null
    }
}
