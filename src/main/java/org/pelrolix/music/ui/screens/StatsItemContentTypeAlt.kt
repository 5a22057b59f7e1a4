/*
 * Gives every row a null content type, so all rows share one kind.
 */
package org.pelrolix.music.ui.screens

internal class StatsItemContentTypeAlt(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
