package org.pelrolix.music.ui.screens

/**
 * Ruft [onPlay] mit dem festgehaltenen Index [i] auf.
 */
internal class TrackPlayAction(
    private val onPlay: (Int) -> Unit,
    private val i: Int,
) : () -> Unit {
    /**
     * i is fixed at construction, so later changes to the caller's index never reach it.
     */
    override fun invoke() = onPlay(i)
}
