/*
 * Gives every index the null content type, after an items lookup that throws on a bad index.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.LyricLine

class LyricsItemType(private val items: List<LyricLine>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
