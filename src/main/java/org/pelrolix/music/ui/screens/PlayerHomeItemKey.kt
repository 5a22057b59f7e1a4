/*
 * Wraps a key function so a lazy list can get each row's key from its index alone.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track

class PlayerHomeItemKey(
    private val key: (Int, Pair<Track, Int>) -> Any,
    private val items: List<Pair<Track, Int>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
