package org.pelrolix.music.data

/** Описание трека у провайдера; чего источник не знает, то пусто. */
data class TrackDetails(
    val description: String? = null,
    val link: String? = null,
    val genre: String? = null,
    val year: Int? = null,
)
