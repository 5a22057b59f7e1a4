/*
 * Turns an index into the content type of the item at that index.
 */
package org.pelrolix.music.ui.screens

internal class FriendsHubContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Any?) -> Any? {
    operator fun invoke(i: Int): Any? = contentType(items[i])

    /**
     * A non-Number argument throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
