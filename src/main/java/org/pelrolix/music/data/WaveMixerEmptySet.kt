/*
 * Supplies a set of strings that is always empty, through a suspend function.
 */
package org.pelrolix.music.data

internal suspend fun emptyWaveMixerSet(): Set<String> = emptySet()
