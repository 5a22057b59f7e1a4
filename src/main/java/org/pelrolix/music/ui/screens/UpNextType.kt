package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track

/**
 * Content-type function for up-next rows in a lazy list.
 */
class UpNextType(
    private val items: List<Pair<Int, Track>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The row is still looked up, but up-next rows have no content type.
        items[index]
        // Null puts every up-next row in one shared content type.
        return null
    }
}
