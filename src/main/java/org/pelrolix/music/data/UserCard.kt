/*
 * Holds a user's id, nick, name and optional picture, plus a display label.
 */
package org.pelrolix.music.data

data class UserCard(val id: String, val nick: String, val name: String, val picture: String?) {
    val display get() = name.ifBlank { "@$nick" }
}
