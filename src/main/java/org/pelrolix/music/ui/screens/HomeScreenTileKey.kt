package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist

/** Liefert den Schlüssel für die Kachel am Index. */
internal class HomeScreenTileKey(
    private val key: (Int, Playlist) -> Any,
    private val items: List<Playlist>,
) : (Int) -> Any {
    /**
     * Throws when index is outside items; key receives both the index and the entry.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
