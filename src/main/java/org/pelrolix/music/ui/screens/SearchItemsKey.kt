package org.pelrolix.music.ui.screens

// key-лямбда для items(count,key,...): ключ элемента по индексу.
class SearchItemsKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    /**
     * The index must be within items; the key comes from the element, not from the index.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
