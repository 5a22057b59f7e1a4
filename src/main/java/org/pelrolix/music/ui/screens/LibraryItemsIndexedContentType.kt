package org.pelrolix.music.ui.screens

// contentType-лямбда для items(count,key,span,contentType): тип содержимого не задан.
class LibraryItemsIndexedContentType(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Always returns null, so every cell shares one content type, yet an out-of-range index still
     * throws.
     */
    override fun invoke(i: Int): Any? {
        // элемент читается только ради проверки индекса
        items[i]
        return null
    }
}
