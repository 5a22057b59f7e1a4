/*
 * Holds one inbox entry: sender card, optional track, emoji or code, timestamp and read flag.
 */
package org.pelrolix.music.data

data class InboxItem(
    val id: String,
    val kind: String,
    val from: UserCard,
    val track: Track?,
    val emoji: String?,
    val code: String?,
    val createdAt: Long,
    val read: Boolean
)
