/*
 * A friend's current track and play state, stamped in epoch ms.
 */
package org.pelrolix.music.data

data class FriendNow(
    val track: Track,
    val playing: Boolean,
    /** epoch ms */
    val updatedAt: Long,
)
