package org.pelrolix.music.data

// The signed-in cloud user.
data class CloudUser(
    val name: String,
    val username: String?,
    val picture: String?,
)
