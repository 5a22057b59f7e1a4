/*
 * Wraps lyric lines with a synced flag, and the source defaults to LRCLIB unless given.
 */
package org.pelrolix.music.data

data class Lyrics(val synced: Boolean, val lines: List<LyricLine>, val source: String = "LRCLIB")
