package org.pelrolix.music.data

/** Taste compatibility: match percent, shared artists and whether there is enough data. */
data class TasteMatch(val percent: Int, val commonArtists: List<String>, val enough: Boolean)
