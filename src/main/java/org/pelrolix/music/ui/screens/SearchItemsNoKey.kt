package org.pelrolix.music.ui.screens

// Лямбда по умолчанию для элемента списка: всегда null.
object SearchItemsNoKey : (Any?) -> Any? {
    /**
     * Returns null for every item, whatever is passed.
     */
    override fun invoke(item: Any?): Any? = null
}
