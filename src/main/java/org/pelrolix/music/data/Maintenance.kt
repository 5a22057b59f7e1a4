package org.pelrolix.music.data

/** The server's maintenance/status banner. */
data class Maintenance(
    val active: Boolean = false,
    val title: String = "",
    val text: String = "",
    val until: String = ""
)
