package org.pelrolix.music.ui.screens

// contentType-лямбда для items(count,key,...): тип содержимого элемента по индексу.
class SearchItemsContentType<T>(
    private val contentType: (T) -> Any?, private val items: List<T>) :
    (Int) -> Any? {
    /**
     * The content type is read from the element at index i, which must be within items.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
