/*
 * Builds a row key by passing the index and the playlist at that index to key.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist

private class PlaylistItemKey(
    private val key: (Int, Playlist) -> Any,
    private val items: List<Playlist>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
