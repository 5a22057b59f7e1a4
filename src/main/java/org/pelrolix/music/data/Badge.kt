/*
 * Immutable badge value; equality compares id, emoji and title together.
 */
package org.pelrolix.music.data

data class Badge(val id: String, val emoji: String, val title: String)
