/*
 * Returns the stream URL that Repo.ya gives for the stored id, which may be null.
 */
package org.pelrolix.music.data

class ResolveUrl(private val id: String) {
    suspend operator fun invoke(): String? = Repo.ya.streamUrl(id)
}
