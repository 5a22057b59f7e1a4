package org.pelrolix.music.ui

import kotlin.text.Regex

/** A toast message. */
internal data class Toast(val text: String, val id: Long) {
    /** Error messages linger; others are quick. Long text adds time. */
    val durationMs: Long
        get() {
            // Case-insensitive; a match anywhere in the text marks it as an error.
            val isError = Regex("(?i)не |ошиб|не удалось|недоступ|закончил").containsMatchIn(text)
            val base = if (isError) 4500L else 2200L
            // A 70-character error lasts 4500 + 1500 = 6000 ms.
            return base + if (text.length > 60) 1500L else 0L
        }
}
