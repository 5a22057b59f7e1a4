/*
 * Immutable room record; hostPicture and state may be null.
 */
package org.pelrolix.music.data

data class Room(val code: String, val hostName: String, val hostPicture: String?,
                val members: List<String>, val isHost: Boolean, val state: RoomState?)
