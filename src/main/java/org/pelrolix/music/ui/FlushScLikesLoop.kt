/*
 * Calls Repo.flushScLikes every 10 minutes, starting after 1 minute, and ignores any failure so
 * the loop keeps going.
 */
package org.pelrolix.music.ui

import kotlinx.coroutines.delay

import org.pelrolix.music.data.Repo

suspend fun flushScLikesLoop() {
        delay(60_000L)
        while (true) {
            runCatching { Repo.flushScLikes() }
            delay(600_000L)
        }
    }
