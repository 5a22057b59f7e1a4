package org.pelrolix.music.data

import kotlin.collections.Grouping

// Группировка строк, где ключом служит сама строка.
internal class IdentityGrouping(private val src: Iterable<String>) :
    Grouping<String, String> {
    /**
     * Each distinct string is its own group, so eachCount() gives how many times it occurs.
     */
    override fun keyOf(element: String): String = element
    override fun sourceIterator(): Iterator<String> = src.iterator()
}
