/*
 * Multiplies line.time by 1000, truncates it to a Long and seeks there, so 12.5 becomes 12500.
 * Lines without a time do nothing.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.LyricLine
import org.pelrolix.music.playback.PlayerConnection

internal class SeekToLineAction(private val line: LyricLine) : () -> Unit {
    override fun invoke() {
        line.time?.let { PlayerConnection.seekTo((it * 1000).toLong()) }
    }
}
