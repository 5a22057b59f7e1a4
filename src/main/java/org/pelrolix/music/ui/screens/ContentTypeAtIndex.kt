/*
 * Adapts a per-item content-type lambda into an index lookup over items.
 */
package org.pelrolix.music.ui.screens

class ContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
