package org.pelrolix.music.data

/** An artist with its play count. */
data class TopArtist(val name: String, val plays: Int)
