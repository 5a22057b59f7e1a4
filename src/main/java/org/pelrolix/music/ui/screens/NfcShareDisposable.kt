/*
 * Compose effect cleanup: clears the NFC read callback, then ends sharing.
 */
package org.pelrolix.music.ui.screens

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import org.pelrolix.music.playback.NfcShare

internal class NfcShareDisposable(
    private val activity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        NfcShare.onRead = null
        // A null activity makes let return null, so stop() runs instead.
        activity?.let(NfcShare::end) ?: NfcShare.stop()
    }
}
