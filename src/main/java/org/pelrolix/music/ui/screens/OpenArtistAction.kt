package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.SearchArtist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

// Клик по исполнителю в результатах поиска.
class OpenArtistAction(private val model: AppModel, private val a: SearchArtist) : () -> Unit {
    override fun invoke() {
        // The route holds only source, id and name, so the artist page loads its data again from
        // these.
        model.go(Route.ArtistPage(a.source, a.id, a.name))
    }
}
