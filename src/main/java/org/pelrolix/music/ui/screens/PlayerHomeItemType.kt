package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track

/**
 * Gives null for every in-range index.
 */
class PlayerHomeItemType(private val items: List<Pair<Track, Int>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Touches the item for the bounds check; all rows share the default content type.
        items[index]
        return null
    }
}
