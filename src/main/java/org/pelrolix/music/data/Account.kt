package org.pelrolix.music.data

// A signed-in account.
data class Account(
    val name: String,
    val plus: Boolean? = null,
    val uid: String? = null,
)
