package org.pelrolix.music.ui.screens

/**
 * Liefert pro Index den Schlüssel des Eintrags, indem [key] mit Index und
 * Eintrag aufgerufen wird.
 */
internal class TrackShelfKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Throws when i is outside items; key receives both the index and the entry.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
