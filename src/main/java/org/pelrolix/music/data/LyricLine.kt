package org.pelrolix.music.data

/** A single lyric line; time may be null. */
data class LyricLine(val time: Double?, val text: String)
