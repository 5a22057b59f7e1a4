/*
 * Gives every carousel index the same null content type.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist

/** Content-Type für Karussell-Einträge: immer derselbe (null). */
internal class HomeScreenFeaturedType(
    private val items: List<Playlist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reading the item makes an out-of-range index throw.
        items[index]
        return null
    }
}
