/*
 * Turns a key function taking (index, line) into one taking only the index, by looking the line up
 * in items.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.LyricLine

class LyricsItemKey(
    private val key: (Int, LyricLine) -> Any,
    private val items: List<LyricLine>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
