/*
 * Connects Last.fm through the repository, opening the authorization URL it supplies in a browser,
 * then posts the returned name or the error text as a model message.
 */
package org.pelrolix.music.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.concurrent.CancellationException
import org.pelrolix.music.data.Repo
import org.pelrolix.music.ui.AppModel

internal suspend fun lastFmConnect(model: AppModel, ctx: Context) {
    try {
        val name = Repo.lastfm.connect { url ->
            // Opens the authorization page in the browser; failures are ignored.
            runCatching {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        model.message("Last.fm подключён: $name")
    } catch (e: Exception) {
        // Cancellation posts no message; any other failure shows its own message or a fallback.
        if (e !is CancellationException) {
            model.message(e.message ?: "Не получилось подключить Last.fm")
        }
    }
}
