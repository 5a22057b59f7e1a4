/*
 * Returns Repo.syncCloud's string list unchanged, as a suspend function.
 */
package org.pelrolix.music.ui

import org.pelrolix.music.data.Repo

suspend fun syncCloudList(): List<String> = Repo.syncCloud()
