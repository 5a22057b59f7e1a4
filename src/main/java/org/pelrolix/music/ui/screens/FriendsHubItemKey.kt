/*
 * Turns an index into the key of the item at that index.
 */
package org.pelrolix.music.ui.screens

internal class FriendsHubItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Any?) -> Any {
    operator fun invoke(i: Int): Any {
        return key(items[i])
    }

    /**
     * A Number index is truncated by toInt.
     */
    override fun invoke(p1: Any?): Any = invoke((p1 as Number).toInt())
}
