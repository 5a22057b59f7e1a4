/*
 * Runs close, then sets Friends.shareRequest to track, handing the share request on as a value.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.Friends

internal class CloseAndShare(private val close: () -> Unit, private val track: Track) : () -> Unit {
    override fun invoke() {
        close()
        Friends.shareRequest.value = track
    }
}
