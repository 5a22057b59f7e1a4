package org.pelrolix.music.data

/**
 * Cover may be null; the mobile scraper always sets count to 0.
 */
data class VkMobilePlaylist(val owner: String, val id: String, val hash: String, val title: String, val count: Int, val cover: String?)
