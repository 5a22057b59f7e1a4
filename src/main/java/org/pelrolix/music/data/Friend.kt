/*
 * Pairs a user card with an optional current track and online flag.
 */
package org.pelrolix.music.data

data class Friend(
    val user: UserCard,
    val now: FriendNow?,
    val online: Boolean,
)
