package org.pelrolix.music.playback

import org.pelrolix.music.data.Track
import org.pelrolix.music.data.UserCard

/** A social notification surfaced as an in-app banner. */
data class SocialBanner(
    val kind: String,
    val title: String,
    val body: String,
    val user: UserCard?,
    val track: Track? = null,
    val code: String? = null,
    val id: Long = System.nanoTime(),
)
