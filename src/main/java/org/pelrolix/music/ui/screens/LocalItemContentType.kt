/*
 * Returns null as the content type for every track row, but first reads items at index, which
 * throws if the index is out of range.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track

private class LocalItemContentType(
    private val items: List<Track>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
