package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track

/**
 * Content-type function for played rows in a lazy list.
 */
class PlayedType(
    private val items: List<Track>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The row is still looked up, but played rows have no content type.
        items[index]
        // Null puts every played row in one shared content type.
        return null
    }
}
