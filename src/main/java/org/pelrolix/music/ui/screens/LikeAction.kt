/*
 * Binds a model and track so a later liked flag forwards to model.like.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.AppModel

internal class LikeAction(
    private val model: AppModel,
    private val track: Track
) : Function1<Boolean, Unit> {
    override fun invoke(liked: Boolean) {
        model.like(track, liked)
    }
}
