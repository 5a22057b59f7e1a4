/*
 * Builds a row key by passing the index and the track at that index to key.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track

private class LocalItemKey(
    private val key: (Int, Track) -> Any,
    private val items: List<Track>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
