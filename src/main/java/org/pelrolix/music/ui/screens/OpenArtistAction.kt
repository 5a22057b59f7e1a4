/*
 * Click handler built from either a search artist or a track; each public constructor fills
 * exactly one of them and leaves the other null.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.SearchArtist
import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route

// Клик по исполнителю в результатах поиска.
class OpenArtistAction private constructor(
    private val model: AppModel, private val artist: SearchArtist?, private val track: Track?,
) : () -> Unit {
    constructor(model: AppModel, artist: SearchArtist) : this(model, artist, null)

    constructor(model: AppModel, track: Track) : this(model, null, track)

    override fun invoke() {
        // A track wins and lets the model find its artist; otherwise the non-null search artist's
        // source, id and name form the route.
        if (track != null) {
            model.openArtist(track)
            return
        }
        model.go(Route.ArtistPage(artist!!.source, artist.id, artist.name))
    }
}
