/*
 * Builds a lazy-list item key from the index and its element via the supplied function.
 */
package org.pelrolix.music.ui.screens

internal class StatsItemKeyAlt(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
