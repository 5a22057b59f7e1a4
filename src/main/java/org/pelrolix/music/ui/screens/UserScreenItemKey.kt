/*
 * Maps an index to a key by applying key to the badge at that index.
 */
package org.pelrolix.music.ui.screens

import org.pelrolix.music.data.Badge

class UserScreenItemKey(
    private val key: Function1<Badge, Any>,
    private val items: List<Badge>
) : Function1<Int, Any> {
    override operator fun invoke(p1: Int): Any = key.invoke(items.get(index = p1))
}
