/*
 * Artist hit that Search filters by source and matches by normalized name.
 */
package org.pelrolix.music.data

data class SearchArtist(val source: String, val id: String, val name: String, val cover: String?)
