/*
 * Fetches one route's artist page by passing its source, id and name to Repo.artistPage and
 * returning that nullable result unchanged.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.ArtistPage
import org.pelrolix.music.data.Repo
import org.pelrolix.music.ui.Route

// Загрузчик страницы исполнителя по маршруту.
class ArtistPageLoader(private val route: Route.ArtistPage) {
    suspend fun load(): ArtistPage? = Repo.artistPage(route.source, route.id, route.name)
}
