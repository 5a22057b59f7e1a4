/*
 * Maps an index to a content type by applying contentType to the badge at that index.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Badge

class UserScreenItemContentType(
    private val contentType: Function1<Badge, Any?>,
    private val items: List<Badge>
) : Function1<Int, Any?> {
    override operator fun invoke(p1: Int): Any? = contentType.invoke(items.get(index = p1))
}
