/*
 * A function that ignores its argument and always returns null.
 */
package org.pelrolix.music.ui.screens

object UserScreenDefaultKey : Function1<Any?, Any?> {
    override operator fun invoke(p1: Any?): Nothing? = null
}
