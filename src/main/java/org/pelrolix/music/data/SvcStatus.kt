package org.pelrolix.music.data

/** Service status: maintenance info and current outages. */
data class SvcStatus(
    val maintenance: Maintenance = Maintenance(),
    val outages: List<String> = emptyList(),
)
