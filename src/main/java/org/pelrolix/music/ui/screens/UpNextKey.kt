package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track

/** Key of an up-next row: the key function applied to the row position and its (queue index, track) pair. */
class UpNextKey(
    private val key: (Int, Pair<Int, Track>) -> Any,
    private val items: List<Pair<Int, Track>>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items, since items is indexed
     * directly.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
