package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.AppModel

/**
 * Opens the artist page for the held track through the model.
 */
internal class OpenArtistAction(
    private val model: AppModel,
    private val track: Track
) : Function0<Unit> {
    override fun invoke() {
        model.openArtist(track)
    }
}
