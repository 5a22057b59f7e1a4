package org.pelrolix.music.ui.screens

// key-лямбда для items(count,key,span,contentType): ключ по индексу и элементу.
class LibraryItemsIndexedKey(
    private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * The index must be valid for items, or items[i] throws.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
