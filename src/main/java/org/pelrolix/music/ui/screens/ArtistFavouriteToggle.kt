/*
 * Flips an artist's favourite state once: run() sends the opposite of fav to Repo.likeArtist and
 * reports success or failure through model.message rather than throwing.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.ArtistPage
import org.pelrolix.music.data.Repo
import org.pelrolix.music.ui.AppModel

// Переключатель любимого исполнителя; результат сообщается через model.message.
class ArtistFavouriteToggle(
    private val page: ArtistPage,
    private val fav: Boolean,
    private val model: AppModel,
) {
    suspend fun run() {
        // !fav is the requested new state, so fav = true asks for removal and fav = false asks for
        // adding.
        runCatching { Repo.likeArtist(page.source, page.id, page.name, page.cover, !fav) }
            .onSuccess {
                model.message(
                    if (!fav) "${page.name} — в любимых: будет чаще в «Моей волне»"
                    else "Убрано из любимых исполнителей",
                )
            }
            .onFailure { model.message(it.message ?: "Не получилось") }
    }
}
