package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Playlist

/** Liefert den Schlüssel für den Karussell-Eintrag am Index. */
internal class HomeScreenFeaturedKey(
    private val key: (Int, Playlist) -> Any,
    private val items: List<Playlist>,
) : (Int) -> Any {
    /**
     * Throws when index is outside items; key receives both the index and the entry.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
