/*
 * Adapts a span function that takes the item itself into the (scope, index) form a lazy grid
 * calls, looking the item up in items by index each time.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// span-лямбда для items(count,key,span,contentType): ширина ячейки по индексу и элементу.
class LibraryItemsIndexedSpan(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan, private val items: List<Any?>) :
    (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, i, items[i])
}
