/*
 * Builds an index-based key by passing both index and item.
 */
package org.pelrolix.music.ui.screens

class IndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
