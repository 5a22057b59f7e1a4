/*
 * Sends short messages to UI collectors with no replay; a message is dropped when all eight buffer
 * slots are full.
 */
package org.pelrolix.music.playback

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Канал коротких текстовых сообщений для UI.
 */
object PlaybackEvents {
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val messages: SharedFlow<String> = _messages

    fun emit(msg: String) {
        _messages.tryEmit(msg)
    }
}
