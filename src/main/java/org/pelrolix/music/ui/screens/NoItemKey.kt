/*
 * A shared singleton function that returns null for any argument.
 */
package org.pelrolix.music.ui.screens

object NoItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
