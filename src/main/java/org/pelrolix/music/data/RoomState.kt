/*
 * Immutable playback snapshot: nullable track, position in seconds, playing flag.
 */
package org.pelrolix.music.data

data class RoomState(val track: Track?, val positionSec: Double, val playing: Boolean)
