/*
 * Maps an index to the key computed from that item alone.
 */
package org.pelrolix.music.ui.screens

class KeyAtIndex(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any = key(items[index])
}
