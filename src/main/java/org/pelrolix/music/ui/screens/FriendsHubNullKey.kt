/*
 * Ignores its argument and returns null for every input.
 */
package org.pelrolix.music.ui.screens

internal object FriendsHubNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
