package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track

/** Key of a played row: the key function applied to the row position and its track. */
class PlayedKey(
    private val key: (Int, Track) -> Any,
    private val items: List<Track>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException for an index outside items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
