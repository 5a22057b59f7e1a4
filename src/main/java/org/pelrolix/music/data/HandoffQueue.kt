/*
 * Bundles a track list with a position in it, plus label and mode strings.
 */
package org.pelrolix.music.data

data class HandoffQueue(val tracks: List<Track>, val index: Int, val label: String, val mode: String)
